package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDirection
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Registration number and branch code entry items of the operation contact grid,
// with the value handlers their text fields use.
// registrationNumberChangeHandler is declared elsewhere in this file.
@Composable
private fun LazyGridItemScope.registrationNumberItem(registrationNumberField: FieldStates) = CustomTextField(
    value = registrationNumberField.textField.value,
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.registration_number),
    imeAction = ImeAction.Next,
    keyboardType = KeyboardType.Text,
    textDirection = TextDirection.Ltr,
    maxLength = 20,
    focusRequester = registrationNumberField.focusRequester,
    errorText = registrationNumberField.error.value,
    prefixIcon = PhosphorIcons.Duotone.Hash,
    onValueChange = {
        registrationNumberChangeHandler(registrationNumberField, it)
    }, onInputChange = {
        registrationNumberValueHandler(registrationNumberField, it)
    })

/**
 * Stores the whole TextFieldValue as typed, so the caret, the selection and any IME composition
 * survive recomposition. No trimming or filtering happens here.
 */
private fun registrationNumberValueHandler(registrationNumberField: FieldStates, value: TextFieldValue) {
    registrationNumberField.textField.value = value
}

/**
 * Same layout as the registration number item, but maxLength is 4 instead of 20. onValueChange
 * empties the text, while onInputChange stores the input unchanged.
 */
@Composable
private fun LazyGridItemScope.branchCodeItem(branchCodeField: FieldStates) = CustomTextField(
    value = branchCodeField.textField.value,
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.branch_code),
    focusRequester = branchCodeField.focusRequester,
    imeAction = ImeAction.Next,
    keyboardType = KeyboardType.Text,
    textDirection = TextDirection.Ltr,
    maxLength = 4,
    errorText = branchCodeField.error.value,
    prefixIcon = PhosphorIcons.Duotone.Hash,
    onValueChange = {
        branchCodeChangeHandler(branchCodeField, it)
    }, onInputChange = { value ->
        branchCodeValueHandler(branchCodeField, value)
    }
)

// Clears the text and keeps the rest of the field state.
private fun branchCodeChangeHandler(branchCodeField: FieldStates, it: TextFieldValue) {
    // copy keeps the selection and composition, and TextFieldValue constrains them to the new
    // empty text, so the caret ends at 0.
    branchCodeField.textField.value = it.copy(text = "")
}

/**
 * Keeps the full value, not just its text, so the caret position is not reset on each keystroke.
 */
private fun branchCodeValueHandler(branchCodeField: FieldStates, value: TextFieldValue) {
    branchCodeField.textField.value = value
}
