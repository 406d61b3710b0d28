package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue

/**
 * copy() shares the same MutableState and FocusRequester instances rather than new ones.
 */
data class FieldStates(
    val textField: MutableState<TextFieldValue>,
    val error: MutableState<String>,
    val mask: MutableState<String>,
    val focusRequester: FocusRequester
)
