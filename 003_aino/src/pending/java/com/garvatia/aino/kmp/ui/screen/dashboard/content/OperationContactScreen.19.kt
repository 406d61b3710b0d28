package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.EnvelopeOpen
import com.adamglin.phosphoricons.duotone.Phone
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Adds one grid item per field, in the order phone 2, phone 3, email. Each field renders from its
 * FieldStates and writes every edit straight back to textField, so the caller's FieldStates hold
 * the input and its error.
 */
fun LazyGridScope.contactContent(
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    emailField: FieldStates,
) {
    item {
        // Input is capped at 15 characters. The clear action copies the value it is given with
        // only the text emptied, so its other properties carry over.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.phone_2),
            value = phone2Field.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Phone,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Phone,
            focusRequester = phone2Field.focusRequester,
            maxLength = 15,
            error = phone2Field.error.value,
            onChangeClick = { phone2Field.textField.value = it.copy(text = "") },
            onValueChange = {
                phone2Field.textField.value = it
            },
        )
    }

    // Same setup as phone 2, bound to phone3Field.
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.phone_3),
            value = phone3Field.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Phone,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Phone,
            focusRequester = phone3Field.focusRequester,
            maxLength = 15,
            error = phone3Field.error.value,
            onChangeClick = { phone3Field.textField.value = it.copy(text = "") },
            onValueChange = {
                phone3Field.textField.value = it
            },
        )
    }

    item {
        // Unlike the phone fields, no maxLength is passed here.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.email),
            value = emailField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.EnvelopeOpen,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Email,
            focusRequester = emailField.focusRequester,
            error = emailField.error.value,
            onChangeClick = { emailField.textField.value = it.copy(text = "") },
            onValueChange = {
                emailField.textField.value = it
            },
        )
    }

}
