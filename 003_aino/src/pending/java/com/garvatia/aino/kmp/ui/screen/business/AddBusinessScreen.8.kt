package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Briefcase
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun businessNameItem(
    showMoreDetails: Boolean,
    businessNameTextField: FieldStates,
    itemScope: LazyGridItemScope,
) = with(itemScope) {
    Box(Modifier.fillMaxWidth(), Alignment.Center) {
        // With more details shown the field spans the row. Otherwise it is 400 dp wide and centred
        // by the outer Box.
        Box(
            Modifier.then(if (showMoreDetails) Modifier.fillMaxWidth() else Modifier.width(400.dp)),
            Alignment.TopStart
        ) {
            CustomTextField(
                Modifier.fillMaxWidth(),
                value = businessNameTextField.textField.value,
                onValueChange = { onBusinessNameValueChange(businessNameTextField, it) },
                hint = stringResource(TextKey.business_name),
                trailingIcon = PhosphorIcons.Duotone.Briefcase,
                errorMessage = businessNameTextField.error.value,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                focusRequester = businessNameTextField.focusRequester,
                maxLength = 40,
                singleLine = true,
                trailingIconClick = { onBusinessNameValueChangeRemembered(businessNameTextField, it) }
            )
        }
    }
}

private fun legalNameValueChange(legalNameTextField: FieldStates, it: androidx.compose.ui.text.input.TextFieldValue) {
    // Empties the text and clears the error, whatever the incoming value held.
    legalNameTextField.textField.value = it.copy(text = "")
    legalNameTextField.error.value = ""
}

private fun onBusinessNameValueChange(
    businessNameTextField: FieldStates,
    it: androidx.compose.ui.text.input.TextFieldValue
) {
    // Stores the text after toEnglishDigits, while copy keeps the incoming selection and
    // composition. Any edit also clears the error message.
    businessNameTextField.textField.value =
        it.copy(text = it.text.toEnglishDigits())
    businessNameTextField.error.value = ""
}

private fun onBusinessNameValueChangeRemembered(
    businessNameTextField: FieldStates,
    it: androidx.compose.ui.text.input.TextFieldValue
) {
    // Empties the text but keeps the selection of the passed value. Unlike an edit, this leaves
    // the error message as it is.
    businessNameTextField.textField.value =
        it.copy(text = "")
}
