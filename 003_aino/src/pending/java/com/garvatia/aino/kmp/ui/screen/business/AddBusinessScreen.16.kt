package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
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

// Grid items for the fax and website fields of the business form.

@Composable
private fun FaxFieldItem(
    faxTextField: FieldStates,
    scope: LazyGridItemScope
) {
    with(scope) {
        // KeyboardType.Phone only chooses which soft keyboard is shown and does not filter what is
        // typed, so any other characters still reach the state. Reset empties only the text
        // through copy, so the rest of the TextFieldValue is kept and its selection is clamped to
        // the empty string.
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            textValue = faxTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.NewspaperClipping,
            placeholderText = stringResource(TextKey.fax),
            error = faxTextField.error.value,
            onValueChange = { faxTextField.textField.value = it },
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            maxLength = 15,
            focusRequester = faxTextField.focusRequester,
            onReset = { faxTextField.textField.value = it.copy(text = "") }
        )
    }
}

/**
 * Mirrors the fax item but uses a URI keyboard and a 200-character limit instead of 15.
 */
@Composable
private fun WebsiteFieldItem(
    websiteTextField: FieldStates,
    scope: LazyGridItemScope
) {
    with(scope) {
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            textValue = websiteTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Link,
            placeholderText = stringResource(TextKey.website),
            onValueChange = { websiteTextField.textField.value = it },
            error = websiteTextField.error.value,
            focusRequester = websiteTextField.focusRequester,
            keyboardType = KeyboardType.Uri,
            imeAction = ImeAction.Next,
            maxLength = 200,
            onReset = { websiteTextField.textField.value = it.copy(text = "") }
        )
    }
}
