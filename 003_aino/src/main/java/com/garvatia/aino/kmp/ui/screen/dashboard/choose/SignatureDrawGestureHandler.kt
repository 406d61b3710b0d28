/*
 * Records finger drags on a signature canvas as strokes, each a list of points in a shared
 * snapshot list. The caller owns the canvas size, the active stroke index and the strokes, so it
 * can read or clear them between gestures. A null index means onDrag ignores the rest of the drag.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

/**
 * Drag gesture: a drag that starts inside the canvas starts a new stroke; leaving the canvas ends it.
 * Points are not recorded again until a new drag begins.
 */
internal class SignatureDrawGestureHandler(
    private val canvasSize: MutableState<IntSize>,
    private val activeStrokeIndex: MutableState<Int?>,
    private val strokes: SnapshotStateList<List<Offset>>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset ->
                if (!isInside(offset, canvasSize.value)) {
                    // A drag that starts outside leaves the index null, so no stroke is created
                    // for it.
                    activeStrokeIndex.value = null
                } else {
                    // The index is read before the add, so with 2 strokes the new one gets index
                    // 2, its slot after the add.
                    val newIndex = strokes.size
                    activeStrokeIndex.value = newIndex
                    strokes.add(
                        listOf(
                            offset
                        )
                    )
                }
            },
            onDragEnd = { activeStrokeIndex.value = null },
            onDragCancel = { activeStrokeIndex.value = null },
            onDrag = { change, _ ->
                change.consume()
                activeStrokeIndex.value?.let { idx ->
                    if (!isInside(change.position, canvasSize.value)) {
                        activeStrokeIndex.value = null
                    } else {
                        // Putting a new list in the slot is the change the snapshot list records;
                        // the old stroke list is not modified.
                        strokes[idx] = strokes[idx] + change.position
                    }
                }
            })
    }
}
