package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MapPin
import com.adamglin.phosphoricons.duotone.Phone
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun LazyGridItemScope.addressFieldItem(addressTextField: FieldStates) {
    // Address field allows multiple lines (singleLine = false) and up to 150 characters, with a
    // Next IME action.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        hint = stringResource(TextKey.Address),
        value = addressTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.MapPin,
        focusRequester = addressTextField.focusRequester,
        error = addressTextField.error.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        singleLine = false,
        maxLength = 150,
        onClickTrailing = {
            addressFieldClear(addressTextField, it)
        },
        onValueChange = {
            addressFieldUpdate(addressTextField, it)
        },
    )
}

/**
 * Makes an item occupy count grid cells in the row.
 */
private fun LazyGridItemSpanScope.itemSpan(count: Int): GridItemSpan {
    return GridItemSpan(count)
}

// Empties the text while keeping the selection and composition of the current value.
private fun phoneFieldClear(phoneTextField: FieldStates, it: TextFieldValue) {
    phoneTextField.textField.value = it.copy(text = "")
}

private fun phoneFieldUpdate(phoneTextField: FieldStates, it: TextFieldValue) {
    // Stores the whole TextFieldValue, including selection and composition, so the cursor position
    // the user set is kept rather than reset.
    phoneTextField.textField.value = it
}

@Composable
private fun LazyGridItemScope.phoneFieldItem(phoneTextField: FieldStates) {
    // Phone field: phone keyboard, 150 is not used here; the length cap is 15 characters and it
    // stays single-line, unlike the address field.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        hint = stringResource(TextKey.Phone),
        value = phoneTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Phone,
        focusRequester = phoneTextField.focusRequester,
        error = phoneTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 15,
        onClickTrailing = {
            phoneFieldClear(phoneTextField, it)
        },
        onValueChange = {
            phoneFieldUpdate(phoneTextField, it)
        },
    )
}
