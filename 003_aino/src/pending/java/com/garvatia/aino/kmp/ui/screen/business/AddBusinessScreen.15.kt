package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MapPin
import com.adamglin.phosphoricons.duotone.Phone
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Address and phone grid items of the business form, their value-change lambdas,
// and the grid span helper.

@Composable
private fun addressItem(addressTextField: FieldStates, scope: LazyGridItemScope) {
    // Edits and clears write back into the caller's FieldStates, so the form keeps the text.
    // Clearing copies the current value and empties only its text. Address input stops at 150
    // characters.
    CustomTextField(modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.address),
        textField = addressTextField.textField.value,
        icon = PhosphorIcons.Duotone.MapPin,
        focusRequester = addressTextField.focusRequester,
        error = addressTextField.error.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 150,
        onClearField = { addressTextField.textField.value = it.copy(text = "") },
        onTextFieldValueChange = { addressTextField.textField.value = it })
}

/**
 * Spans count columns of the lazy grid, so a count of 2 makes the item two columns wide.
 */
private fun gridItemSpan(count: Int, scope: LazyGridItemSpanScope) = GridItemSpan(count)

@Composable
private fun phoneItem(phoneTextField: FieldStates, scope: LazyGridItemScope) {
    // Capped at 15 characters with the phone keyboard. The item never validates; it only shows
    // whatever error the FieldStates holds.
    CustomTextField(modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.phone),
        textField = phoneTextField.textField.value,
        icon = PhosphorIcons.Duotone.Phone,
        focusRequester = phoneTextField.focusRequester,
        error = phoneTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 15,
        onClearField = { phoneTextField.textField.value = it.copy(text = "") },
        onTextFieldValueChange = { phoneTextField.textField.value = it })
}
