/*
 * Builds a pointer input handler that passes each pointer event, at the Final pass, to the
 * callback held in observePointer.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal fun pointerObserver(
        observePointer: State<(PointerEvent) -> Unit>,
): PointerInputEventHandler = PointerInputEventHandler {
        awaitPointerEventScope {
                while (true) {
                        // Reading the State on each event lets a changed callback take effect
                        // without restarting the handler; the loop runs until the pointer input
                        // coroutine is cancelled.
                        observePointer.value(awaitPointerEvent(PointerEventPass.Final))
                }
        }
}
