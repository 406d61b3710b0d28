/*
 * Draws one row of a reorderable lazy list of print columns. It picks the column at the given
 * index and remembers a title field seeded from that column. It wraps the row in a ReorderableItem
 * and shows a Card whose body is PrintColumnCardContent. The editing state, the column list and
 * the visible-count state all pass straight through to that content, whose actions read and write
 * them.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.component.rememberTextField

import kotlinx.coroutines.CoroutineScope

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * items is only read here to find a row's column, while printColumns is handed on to the card
 * content.
 */
class PrintColumnItemContent(
    private val items: List<PrintColumn>,
    private val reorderableLazyColumnState: ReorderableLazyListState,
    private val groupedHeaders: Boolean,
    private val editId: MutableState<Int?>,
    private val coroutineScope: CoroutineScope,
    private val printColumns: SnapshotStateList<PrintColumn>,
    private val visibleColumnCountState: State<Int>,
    private val enterTitleString: String,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = this.items[index]
        // The field starts with the caret after the title, so "Name" gives TextRange(4); each row
        // remembers its own field.
        val titleTextField =
            rememberTextField(TextFieldValue(item.title, TextRange(item.title.length)))
        // The row is keyed by item.id, so while dragging, the row is tracked by column id rather
        // than by position.
        scope.ReorderableItem(
            state = this.reorderableLazyColumnState,
            key = item.id,
        ) { _ ->
            val interactionSource = remember { MutableInteractionSource() }
            // The Card is clickable with an empty onClick and shows a hand cursor on hover. Its
            // disabled colour matches the normal one. The same interactionSource goes to the card
            // content, so the content sees the card's presses and hovers.
            Card(
                onClick = {},
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainer,
                    disabledContainerColor = MaterialTheme.colorScheme.surfaceContainer
                ),
                interactionSource = interactionSource,
                content = {
                    PrintColumnCardContent(
                        groupedHeaders = groupedHeaders,
                        editId = editId,
                        item = item,
                        reorderableScope = this@ReorderableItem,
                        interactionSource = interactionSource,
                        titleTextField = titleTextField,
                        coroutineScope = coroutineScope,
                        printColumns = printColumns,
                        index = index,
                        visibleColumnCount = visibleColumnCountState,
                        enterTitleString = enterTitleString
                    )(this)
                }
            )
        }
    }
}
