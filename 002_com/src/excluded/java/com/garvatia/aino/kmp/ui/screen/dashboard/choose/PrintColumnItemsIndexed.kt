/*
 * Renders one row of a reorderable list of print columns. It picks the column at the given index
 * and remembers a title field seeded from that title. It then wraps the row in a ReorderableItem
 * keyed by the column id and hands all the state on to PrintColumnReorderableItem unchanged.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.component.rememberTextField

import kotlinx.coroutines.CoroutineScope

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Serves as the item lambda of an indexed lazy list, so the index it receives must be a valid
 * position in items.
 */
class PrintColumnItemsIndexed(
    private val items: List<PrintColumn>,
    private val reorderableLazyColumnState: ReorderableLazyListState,
    private val groupedHeaders: Boolean,
    private val editId: MutableState<Int>,
    private val coroutineScope: CoroutineScope,
    private val printColumns: SnapshotStateList<PrintColumn>,
    private val visibleColumnCount: State<Int>,
    private val enterTitleString: String
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Title field starts with the cursor at the end of the current title
        val titleTextField = rememberTextField(
            TextFieldValue(
                text = item.title,
                selection = TextRange(item.title.length)
            )
        )
        // The reorder state uses the column id as the key to follow this row while it moves, so
        // ids must be unique across items.
        lazyItemScope.ReorderableItem(
            state = reorderableLazyColumnState,
            key = item.id,
            content = PrintColumnReorderableItem(groupedHeaders, editId, item, titleTextField, coroutineScope, printColumns, index, visibleColumnCount, enterTitleString)
        )
    }
}
