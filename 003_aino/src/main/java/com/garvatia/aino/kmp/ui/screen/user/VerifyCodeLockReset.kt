package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Locks verification and shows the error for 800 ms,
 * then clears the entered code and the error state.
 */
suspend fun verifyCodeLockReset(
    isVerificationLocked: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    code: MutableState<String>
) {
    // This function never clears the lock. Only the error flag and the entered code are reset.
    isVerificationLocked.value = true
    isError.value = true
    delay(800)
    code.value = ""
    isError.value = false
}
