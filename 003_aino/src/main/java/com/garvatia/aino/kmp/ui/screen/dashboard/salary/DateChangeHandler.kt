package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.kmp.ui.component.FieldStates

/** Passes input to [onDateChanged] for the captured date field. */
private class DateChangeHandler(
    private val dateField: FieldStates,
) : (TextFieldValue) -> Unit {
    /**
     * The value reaches onDateChanged as received, including selection and composition.
     */
    override fun invoke(value: TextFieldValue) = onDateChanged(dateField, value)
}
