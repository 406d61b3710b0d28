/*
 * Lets item content written against ReorderableCollectionItemScope be shown where reordering is
 * off, because its handle modifiers do nothing.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import sh.calvin.reorderable.DragGestureDetector
import sh.calvin.reorderable.ReorderableCollectionItemScope

/** Item scope whose drag handles leave the modifier unchanged, so items cannot be dragged. */
internal object DisabledReorderableCollectionItemScope : ReorderableCollectionItemScope {
    /**
     * Every argument, including enabled and the drag callbacks, is ignored, so onDragStarted and
     * onDragStopped are never invoked.
     */
    override fun Modifier.draggableHandle(
        enabled: Boolean,
        interactionSource: MutableInteractionSource?,
        onDragStarted: (startedPosition: Offset) -> Unit,
        onDragStopped: () -> Unit,
        dragGestureDetector: DragGestureDetector,
    ): Modifier = this

    /**
     * The long-press variant also returns its receiver Modifier untouched.
     */
    override fun Modifier.longPressDraggableHandle(
        enabled: Boolean,
        interactionSource: MutableInteractionSource?,
        onDragStarted: (startedPosition: Offset) -> Unit,
        onDragStopped: () -> Unit,
    ): Modifier = this
}
