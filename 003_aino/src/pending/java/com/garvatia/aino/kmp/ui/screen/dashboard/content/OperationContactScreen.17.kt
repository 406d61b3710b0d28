package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.DeviceMobile
import com.adamglin.phosphoricons.duotone.Fax
import com.adamglin.phosphoricons.duotone.Phone
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Phone, mobile and fax text fields of the contact form.
@Composable
fun OperationContactContent(operationType: OperationType) {
    // remember keeps each field's state across recompositions. Without it, every keystroke would
    // rebuild the field from an empty value and the typed text would be lost. All three fields
    // start empty and carry the NoCharacter validation.
    val phoneField: FieldStates = remember { getField(ContactFieldKeys.Phone, "", listOf(ContactTextFieldValidation.NoCharacter)) }
    val mobileField: FieldStates = remember { getField(ContactFieldKeys.Mobile, "", listOf(ContactTextFieldValidation.NoCharacter)) }
    val faxField: FieldStates = remember { getField(ContactFieldKeys.Fax, "", listOf(ContactTextFieldValidation.NoCharacter)) }
    // With two fixed columns and three items, phone and mobile share the first row, and fax sits
    // alone in the first column of the second row.
    LazyVerticalGrid(columns = GridCells.Fixed(2)) {
        item {
            // Clearing copies the current value with empty text, so only the text is replaced.
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.Phone),
                value = phoneField.textField.value,
                trailingIcon = PhosphorIcons.Duotone.Phone,
                imeAction = ImeAction.Next,
                keyboardType = KeyboardType.Phone,
                focusRequester = phoneField.focusRequester,
                maxLength = 15,
                error = phoneField.error.value,
                onClearValue = { phoneField.textField.value = it.copy(text = "") },
                onValueChange = { phoneField.textField.value = it }
            )
        }
        item {
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.Mobile),
                value = mobileField.textField.value,
                trailingIcon = PhosphorIcons.Duotone.DeviceMobile,
                imeAction = ImeAction.Next,
                keyboardType = KeyboardType.Phone,
                focusRequester = mobileField.focusRequester,
                maxLength = 15,
                error = mobileField.error.value,
                onClearValue = { mobileField.textField.value = it.copy(text = "") },
                onValueChange = { mobileField.textField.value = it }
            )
        }
        // Unlike phone and mobile, fax passes no maxLength, so its limit is whatever
        // CustomTextField uses by default.
        item {
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.Fax),
                value = faxField.textField.value,
                trailingIcon = PhosphorIcons.Duotone.Fax,
                imeAction = ImeAction.Next,
                keyboardType = KeyboardType.Phone,
                focusRequester = faxField.focusRequester,
                error = faxField.error.value,
                onClearValue = { faxField.textField.value = it.copy(text = "") },
                onValueChange = { faxField.textField.value = it }
            )
        }
    }
}
