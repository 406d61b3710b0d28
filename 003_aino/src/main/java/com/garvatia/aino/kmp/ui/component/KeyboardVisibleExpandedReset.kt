package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.MutableState

internal class KeyboardVisibleExpandedReset(
    private val expandedReadOnly: MutableState<Boolean>,
    private val isKeyboardVisible: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>,
) {
    // Once the keyboard inset is gone and the menu is closed, fall back to read-only mode.
    fun onBottomChanged(bottom: Int) {
        // Any positive bottom inset counts as a shown keyboard.
        val visible = bottom > 0
        isKeyboardVisible.value = visible
        // Keep an open menu editable even after the keyboard hides.
        if (!visible && !expanded.value) {
            expandedReadOnly.value = true
        }
    }
}
