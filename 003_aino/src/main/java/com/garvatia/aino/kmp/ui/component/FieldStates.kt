/*
 * Groups the state one text field needs: its value, an error message, a mask and a focus
 * requester. rememberTextField creates these in composition and wraps them in FieldStates. The
 * text, error and mask survive recreation, and the two shorter overloads forward to it.
 * FieldStates reads and writes the shared MutableState objects, so any holder of the same states
 * sees its changes.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue

data class FieldStates(
    val textField: MutableState<TextFieldValue>,
    val error: MutableState<String>,
    val mask: MutableState<String>,
    val focusRequester: FocusRequester
) {
    val text: String get() = textField.value.text

    /**
     * Reads and writes the same state as text and onValueChange.
     */
    var fieldValueState: TextFieldValue
        get() = textField.value
        set(value) {
            textField.value = value
        }

    fun onValueChange(value: TextFieldValue) {
        textField.value = value
    }

    fun setError(error: String) {
        this.error.value = error
    }
}

/** The field's text, its error (empty for none) and its mask survive recreation; the focus requester doesn't. */
@Composable
fun rememberTextField(
    value: TextFieldValue = TextFieldValue(),
    error: String = "",
    mask: String = "",
): FieldStates {
    // The value argument is used only on first creation; passing a different value later doesn't
    // reset the saved text.
    val textField = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(value) }
    val errorState = rememberSaveable { mutableStateOf(error) }
    val maskState = rememberSaveable { mutableStateOf(mask) }
    val focusRequester = remember { FocusRequester() }
    // Keying on the four states returns the same FieldStates across recompositions for as long as
    // they stay the same objects.
    return remember(textField, errorState, maskState, focusRequester) {
        FieldStates(textField, errorState, maskState, focusRequester)
    }
}

@Composable
fun rememberTextField(mainText: TextFieldValue, mask: String): FieldStates =
    rememberTextField(value = mainText, mask = mask)

@Composable
fun rememberTextField(initialValue: TextFieldValue): FieldStates = rememberTextField(value = initialValue)
