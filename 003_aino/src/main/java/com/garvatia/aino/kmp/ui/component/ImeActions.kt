/*
 * Provides a keyboard action handler that runs the default IME action. If that action fails with
 * one specific focus error, the handler clears focus and hides the soft keyboard instead. Any
 * other exception still propagates.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.text.input.KeyboardActionHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

@Composable
fun rememberSafeKeyboardActionHandler(): KeyboardActionHandler {
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // The handler is recreated only when the focus manager or the keyboard controller changes, so
    // it always calls the current ones.
    return remember(focusManager, keyboard) {
        KeyboardActionHandler { defaultAction ->
            performImeActionSafely(defaultAction) {
                focusManager.clearFocus(force = true)
                keyboard?.hide()
            }
        }
    }
}

internal fun performImeActionSafely(
    defaultAction: () -> Unit,
    onFocusSearchFailure: () -> Unit,
) {
    try {
        defaultAction()
    } catch (error: IllegalStateException) {
        // The error is matched by its exact message text; an IllegalStateException with any other
        // message is rethrown unchanged.
        if (error.message == focusSearchMessage) {
            onFocusSearchFailure()
        } else {
            throw error
        }
    }
}

private const val focusSearchMessage = "This function should only be used within a parent that has focus."
