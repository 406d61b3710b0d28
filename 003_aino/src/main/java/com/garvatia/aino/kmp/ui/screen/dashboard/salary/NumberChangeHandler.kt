package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.kmp.ui.component.FieldStates

/** Passes input to [onNumberChanged] for the captured number field. */
private class NumberChangeHandler(
    private val numberField: FieldStates,
) : (TextFieldValue) -> Unit {
    /**
     * Each call acts on the same captured field and passes the value on unchanged.
     */
    override fun invoke(value: TextFieldValue) = onNumberChanged(numberField, value)
}
