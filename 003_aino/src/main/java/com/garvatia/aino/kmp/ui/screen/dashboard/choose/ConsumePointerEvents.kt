package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// Consumes every pointer change in the initial pass so nothing below receives it.
internal val ConsumePointerEvents = PointerInputEventHandler {
    awaitPointerEventScope {
        while (true) {
            // The Initial pass reaches this node before its descendants, so they see every change
            // already consumed.
            val event = awaitPointerEvent(PointerEventPass.Initial)
            event.changes.forEach { it.consume() }
        }
    }
}
