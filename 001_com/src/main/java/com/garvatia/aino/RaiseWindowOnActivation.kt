/*
 * Polls every 500 ms for an activated desktop notification; when there is one, it un-minimizes the
 * window, shows it, brings it to the front and requests focus.
 */
package com.garvatia.aino

import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.v2.WindowState
import com.garvatia.aino.kmp.notifications.DesktopNotificationActivation
import kotlinx.coroutines.delay

private suspend fun raiseWindowOnActivation(
    state: WindowState,
    frameWindow: FrameWindowScope,
) {
    while (true) {
        if (DesktopNotificationActivation.poll()) {
            state.requestMinimized(false)
            frameWindow.window.isVisible = true
            frameWindow.window.toFront()
            frameWindow.window.requestFocus()
        }
        // Besides pacing the polling, this cancellable delay lets the endless loop stop when its
        // coroutine is cancelled.
        delay(500)
    }
}

// The main window's LaunchedEffect: brings the window forward whenever a notification is activated.
internal suspend fun WindowState.windowStateEffect(frameWindow: FrameWindowScope) =
    raiseWindowOnActivation(this, frameWindow)
