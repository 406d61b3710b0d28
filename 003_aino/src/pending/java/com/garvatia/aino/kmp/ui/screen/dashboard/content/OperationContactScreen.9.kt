package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Buildings
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Keying the callbacks on the field object with remember keeps the same lambda instances across
 * recompositions; new ones are made only when a different FieldStates is passed.
 */
@Composable
private fun LazyGridItemScope.firstNameItem(firstNameField: FieldStates) {
    // Clearing copies the value it is given with empty text rather than building a new one, so
    // that value's other properties carry over. ImeAction.Next requests the keyboard's next action
    // instead of finishing input.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        icon = PhosphorIcons.Duotone.User,
        focusRequester = firstNameField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        hintText = stringResource(TextKey.first_name),
        textValue = firstNameField.textField.value,
        textErrorValue = firstNameField.error.value,
        onTextValueChanged = remember(firstNameField) {
            { value -> firstNameField.textField.value = value }
        },
        onTextValueClear = remember(firstNameField) {
            { firstNameField.textField.value = it.copy(text = "") }
        },
        maxChars = 50,
    )
}

@Composable
private fun LazyGridItemScope.lastNameItem(lastNameField: FieldStates) {
    // Same setup as the first-name field, including the 50-character cap; only the hint and the
    // bound field differ.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        icon = PhosphorIcons.Duotone.User,
        focusRequester = lastNameField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        hintText = stringResource(TextKey.last_name),
        textValue = lastNameField.textField.value,
        textErrorValue = lastNameField.error.value,
        onTextValueChanged = remember(lastNameField) {
            { value -> lastNameField.textField.value = value }
        },
        onTextValueClear = remember(lastNameField) {
            { lastNameField.textField.value = it.copy(text = "") }
        },
        maxChars = 50,
    )
}

@Composable
private fun LazyGridItemScope.companyItem(companyField: FieldStates) {
    // Company names get a higher cap of 80 characters than person names, and the Buildings icon
    // sets this field apart from the two name fields.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        icon = PhosphorIcons.Duotone.Buildings,
        focusRequester = companyField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        hintText = stringResource(TextKey.company_name),
        textValue = companyField.textField.value,
        textErrorValue = companyField.error.value,
        onTextValueChanged = remember(companyField) {
            { value -> companyField.textField.value = value }
        },
        onTextValueClear = remember(companyField) {
            { companyField.textField.value = it.copy(text = "") }
        },
        maxChars = 80,
    )
}
