package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Resets error state after a delay so user can try again.
 * Shows error for 800 ms, then clears it and returns focus to the code field.
 */
suspend fun verifyCodeErrorReset(
    isError: MutableState<Boolean>,
    code: MutableState<String>,
    focusRequester: FocusRequester
) {
    // The error flag goes up before the pause. The code is emptied while that flag is still set.
    isError.value = true
    delay(800)
    code.value = ""
    isError.value = false
    // Focus returns only after the code and the error flag are both reset.
    focusRequester.requestFocus()
}
