package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.MutableState

// Tracks keyboard visibility from the bottom inset; once it closes, the field goes back to read-only.
private fun keyboardVisibilityChange(
    expandedReadOnly: MutableState<Boolean>,
    isKeyboardVisible: MutableState<Boolean>,
    bottom: Int
) {
    val isKeyboardOpenNow = bottom > 0
    isKeyboardVisible.value = isKeyboardOpenNow
    // Only the closing edge forces read-only; opening the keyboard leaves that flag unchanged.
    if (!isKeyboardOpenNow) {
        expandedReadOnly.value = true
    }
}
