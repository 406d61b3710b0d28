/*
 * Renders one salary field as a draggable card row with a drag handle, the field's name and a
 * delete button. SalaryFieldRow wraps a Card in a ReorderableItem keyed by field.key and remembers
 * one MutableInteractionSource. It then hands the item scope, that source, the enabled flag, the
 * label and the callback to SalaryFieldRowContent, whose invoke lays out the row inside the card.
 * A single enabled flag controls dragging, the handle button and the delete button together. Both
 * buttons carry test tags built from field.key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.DotsSix
import com.adamglin.phosphoricons.duotone.Trash
import com.garvatia.aino.data.model.SalaryField
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.remember
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Holds the values one row needs; scope must be the enclosing ReorderableItem's scope, because
 * draggableHandle is only reachable through it.
 */
private class SalaryFieldRowContent(
    private val scope: ReorderableCollectionItemScope,
    private val enabled: Boolean,
    private val interactionSource: MutableInteractionSource,
    private val field: SalaryField,
    private val deleteLabel: String,
    private val onDelete: (SalaryField) -> Unit,
) {
    @Composable
    fun invoke(cardScope: ColumnScope) {
        // The row fills the card's width and keeps at least 55dp of height even when the name is a
        // single short line.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 55.dp).padding(horizontal = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The handle is only used for dragging; clicking it does nothing.
            IconButton(
                onClick = EmptyClickAction,
                modifier = with(scope) {
                    // with(scope) exposes draggableHandle; passing the remembered
                    // interactionSource reports drag presses there, and enabled = false stops the
                    // handle from starting a drag.
                    Modifier
                        .size(32.dp)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .draggableHandle(
                            enabled = enabled,
                            interactionSource = interactionSource,
                        )
                }.testTag("salary-settings-drag:${field.key}"),
                enabled = enabled,
            ) {
                // A null contentDescription gives the handle icon no spoken label of its own.
                Icon(imageVector = PhosphorIcons.Duotone.DotsSix, contentDescription = null)
            }

            // weight(1f) gives the name all width left over between handle and delete button,
            // which pushes the button to the row's end.
            Text(
                text = field.name,
                modifier = Modifier.weight(1f).padding(start = 10.dp),
            )

            // The trash button shows only an icon, so deleteLabel is attached as its semantics
            // content description for accessibility and tests.
            SquareIconButton(
                modifier = Modifier
                    .padding(end = 3.dp)
                    .testTag("salary-settings-delete:${field.key}")
                    .semantics { contentDescription = deleteLabel },
                icon = PhosphorIcons.Duotone.Trash,
                size = 20.dp,
                tint = MaterialTheme.colorScheme.error,
                enabled = enabled,
            ) {
                // Hands the whole SalaryField back, leaving the caller to remove it from its list.
                onDelete(field)
            }
        }
    }
}

/**
 * One salary field of the settings list, as a card that can be dragged within [reorderState].
 */
@Composable
internal fun LazyItemScope.SalaryFieldRow(
    field: SalaryField,
    reorderState: ReorderableLazyListState,
    enabled: Boolean,
    deleteDescription: String,
    onDelete: (SalaryField) -> Unit,
) {
    // key = field.key links this card to the reorder state's tracking of the list item with the
    // same key.
    ReorderableItem(reorderState, key = field.key) {
        // remember keeps one interaction source per item across recompositions, so an ongoing
        // drag's interactions stay tied to the same object.
        val interactionSource = remember { MutableInteractionSource() }
        Card(Modifier.fillMaxWidth()) {
            // this@ReorderableItem supplies the item scope for the drag handle, while this is the
            // card's ColumnScope; a fresh SalaryFieldRowContent is built on every recomposition.
            SalaryFieldRowContent(this@ReorderableItem, enabled, interactionSource, field, deleteDescription, onDelete).invoke(this)
        }
    }
}
