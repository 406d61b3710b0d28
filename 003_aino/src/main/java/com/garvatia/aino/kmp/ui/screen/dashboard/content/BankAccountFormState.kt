/*
 * Per-account form state in which each of the four fields has its own text, error, mask and focus
 * states.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.component.FieldStates

internal data class BankAccountFormState(
    val id: Long,
    val bankField: FieldStates = newFieldStates(),
    val accountNumberField: FieldStates = newFieldStates(),
    val cardNumberField: FieldStates = newFieldStates(),
    val shebaField: FieldStates = newFieldStates(),
)

/**
 * Each call builds new states, so no two fields share one; error and mask start empty.
 */
internal fun newFieldStates(): FieldStates = FieldStates(
    textField = mutableStateOf(TextFieldValue()),
    error = mutableStateOf(""),
    mask = mutableStateOf(""),
    focusRequester = FocusRequester(),
)
