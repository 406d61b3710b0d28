package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.kmp.ui.component.FieldStates

/**
 * Writes each new TextFieldValue from the title field straight into its state, keeping its text,
 * selection and composition.
 */
internal class SetTitleFieldAction(
    private val titleTextField: FieldStates,
) : Function1<TextFieldValue, Unit> {
    override fun invoke(newValue: TextFieldValue) {
        titleTextField.textField.value = newValue
    }
}
