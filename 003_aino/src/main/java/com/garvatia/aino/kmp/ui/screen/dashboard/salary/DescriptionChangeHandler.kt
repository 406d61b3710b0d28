package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.kmp.ui.component.FieldStates

/** Passes input to [onDescriptionChanged] for the captured description field. */
private class DescriptionChangeHandler(
    private val descriptionField: FieldStates,
) : (TextFieldValue) -> Unit {
    /**
     * Only the FieldStates reference is kept, so every keystroke goes to that one field object.
     */
    override fun invoke(value: TextFieldValue) = onDescriptionChanged(descriptionField, value)
}
