/*
 * Draws one reorderable print column row as a rounded card with a hand cursor. A single
 * interaction source is remembered and given to both the card and PrintColumnCardContent, so the
 * content can observe presses made on the card. The content also receives the drag scope and all
 * the row state unchanged.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.ui.unit.dp

import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.component.FieldStates

import kotlinx.coroutines.CoroutineScope

import sh.calvin.reorderable.ReorderableCollectionItemScope

class PrintColumnReorderableItem(
    private val groupedHeaders: Boolean,
    private val editId: MutableState<Int>,
    private val item: PrintColumn,
    private val titleTextField: FieldStates,
    private val coroutineScope: CoroutineScope,
    private val printColumns: SnapshotStateList<PrintColumn>,
    private val index: Int,
    private val visibleColumnCount: State<Int>,
    private val enterTitleString: String
) : @Composable ReorderableCollectionItemScope.(isDragging: Boolean) -> Unit {
    /**
     * isDragging is not read here, and the card adds no drag gesture of its own, so dragging
     * depends on what the content does with the forwarded scope.
     */
    @Composable
    override fun invoke(reorderableCollectionItemScope: ReorderableCollectionItemScope, isDragging: Boolean) {
        // Shared by the card and its content
        val interactionSource = remember { MutableInteractionSource() }
        // The enabled and disabled container colours are the same, so the card looks unchanged
        // when disabled. remember keeps one click handler reference across recompositions.
        Card(
            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
            onClick = remember { PrintColumnCardClick },
            interactionSource = interactionSource,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                disabledContainerColor = MaterialTheme.colorScheme.surfaceContainer,
            ),
            shape = RoundedCornerShape(20.dp),
            content = PrintColumnCardContent(groupedHeaders, editId, item, reorderableCollectionItemScope, interactionSource, titleTextField, coroutineScope, printColumns, index, visibleColumnCount, enterTitleString)
        )
    }
}
