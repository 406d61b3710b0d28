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
import com.adamglin.phosphoricons.duotone.Signpost
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun postalCodeItem(postalCodeTextField: FieldStates, scope: LazyGridItemScope) {
    // Text and error live in the caller's FieldStates, so edits and validation survive this
    // composable; the phone keyboard and 10-character limit suit numeric postal codes.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        value = postalCodeTextField.textField.value,
        onValueChange = { postalCodeTextField.textField.value = it },
        focusRequester = postalCodeTextField.focusRequester,
        leadingIcon = PhosphorIcons.Duotone.Signpost,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        label = stringResource(TextKey.postal_code),
        maxLength = 10,
        onClear = {
            postalCodeTextField.textField.value = it.copy(text = "")
        },
        error = postalCodeTextField.error.value
    )
}

/**
 * The scope is never read, so the span is always exactly count cells and does not adapt to the
 * grid's line width.
 */
private fun itemSpan(count: Int, scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(count)

// Clears the address field, keeping the rest of the given value.
private fun clearAddress(addressTextField: FieldStates, value: TextFieldValue) {
    addressTextField.textField.value = value.copy(text = "")
}

private fun updateAddress(addressTextField: FieldStates, value: TextFieldValue) {
    // The whole value is stored, so the cursor and selection stay with the text.
    addressTextField.textField.value = value
}
