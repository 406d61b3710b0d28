package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Link
import com.adamglin.phosphoricons.duotone.NewspaperClipping
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Fax and website text field items of the business settings grid, with the
// input change handlers they pass to the shared custom text field.
@Composable
private fun LazyGridItemScope.faxTextFieldItem(faxTextField: FieldStates) {
    // Both handlers are remembered with faxTextField as the key, so recompositions reuse the same
    // lambda instances, and a different FieldStates gets new handlers that write to its own state.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.fax),
        value = faxTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.NewspaperClipping,
        focusRequester = faxTextField.focusRequester,
        error = faxTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 15,
        // Clearing empties the text but keeps the current selection and composition.
        onClear = remember(faxTextField) {
            { faxTextField.textField.value = it.copy(text = "") }
        },
        onValueChange = remember(faxTextField) {
            { input -> faxTextField.textField.value = input }
        }
    )
}

/**
 * Same layout as the fax item, but with a Uri keyboard and a 200-character limit instead of 15.
 */
@Composable
private fun LazyGridItemScope.websiteTextFieldItem(websiteTextField: FieldStates) {
    // The handlers are keyed on websiteTextField in the same way, so they never write into a
    // FieldStates instance that has been replaced.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.website),
        value = websiteTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Link,
        focusRequester = websiteTextField.focusRequester,
        error = websiteTextField.error.value,
        keyboardType = KeyboardType.Uri,
        imeAction = ImeAction.Next,
        maxLength = 200,
        // Clearing empties the text but keeps the current selection and composition.
        onClear = remember(websiteTextField) {
            { websiteTextField.textField.value = it.copy(text = "") }
        },
        onValueChange = remember(websiteTextField) {
            { input -> websiteTextField.textField.value = input }
        }
    )
}
