/*
 * A key handler that closes an active tour when Escape is released and reports the event as
 * consumed. Other keys, key-down events or an inactive tour return false, so the event propagates.
 */
package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class GuidedTourEscapeKey(
    private val state: GuidedTourState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (state.isActive && event.key == Key.Escape && event.type == KeyEventType.KeyUp) {
            state.close()
            true
        } else false
}
