package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.kmp.ui.component.FieldStates

/**
 * Change handler that throws away whatever was typed, so the field stays empty after every edit.
 */
internal class ClearTitleFieldAction(
    private val titleTextField: FieldStates,
) : Function1<TextFieldValue, Unit> {
    override fun invoke(newValue: TextFieldValue) {
        // Empties the text but keeps the current selection and composition
        titleTextField.textField.value = newValue.copy(
            text = "",
        )
    }
}
