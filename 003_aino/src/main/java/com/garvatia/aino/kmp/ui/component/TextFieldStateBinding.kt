/*
 * Keeps a Compose TextFieldState in step with a TextFieldValue held by the caller, in both
 * directions. Caller changes go in through updateExternalValue, and edits made in the field are
 * checked with shouldNotify before they are reported. Both methods share lastNotifiedValue, so
 * when the caller echoes back the field's own edit, nothing is rewritten.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

class TextFieldStateBinding(
    value: TextFieldValue,
    private val syncSelection: Boolean = true,
) {
    val state = TextFieldState(initialText = value.text, initialSelection = value.selection)
    private var externalValue = value
    private var lastNotifiedValue = state.asTextFieldValue()

    fun updateExternalValue(value: TextFieldValue) {
        // A repeat of the last value the caller passed does nothing; its selection counts only
        // with syncSelection.
        if (value.sameFieldValue(externalValue, syncSelection)) return

        externalValue = value
        // The caller echoing what was last reported, or text the field already holds, leaves the
        // field untouched, so its current cursor stays.
        if (value.sameFieldValue(lastNotifiedValue, includeSelection = false)) return
        if (value.sameFieldValue(state.asTextFieldValue(), includeSelection = false)) return

        state.edit {
            if (asCharSequence().toString() != value.text) {
                replace(0, length, value.text)
                // Without selection sync, or from a value built anew (its cursor at the start, as a
                // caller's reformatted amount), replaced text puts the cursor at the end.
                if (!syncSelection || value.selection == TextRange.Zero) selection = TextRange(value.text.length)
            }
            if (syncSelection && value.selection != TextRange.Zero) selection = value.selection
        }
        lastNotifiedValue = state.asTextFieldValue()
    }

    fun shouldNotify(value: TextFieldValue): Boolean {
        // Example: without syncSelection, moving only the cursor in "12" returns false. The value
        // is recorded either way.
        val changed = if (syncSelection) value != lastNotifiedValue else value.text != lastNotifiedValue.text
        lastNotifiedValue = value
        return changed
    }

    private fun TextFieldValue.sameFieldValue(other: TextFieldValue, includeSelection: Boolean): Boolean {
        return text == other.text && (!includeSelection || selection == other.selection)
    }
}
