package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Economic code and registration number fields, followed by an item spanning the whole row.
fun LazyGridScope.addBusinessContent(
    count: Int,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    content: @Composable LazyGridItemScope.() -> Unit
) {
    // Each field is a separate grid item, so in a multi-column grid the two fields sit side by
    // side.
    item {
        // The phone keyboard offers digit entry, input is capped at 20 characters, and Next moves
        // focus onward instead of closing the keyboard.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            text = economicCodeTextField.textField.value,
            onValueChange = {
                economicCodeTextField.textField.value = it
            },
            title = stringResource(TextKey.economic_code),
            errorText = economicCodeTextField.error.value,
            onTrailingIconClick = {
                economicCodeTextField.textField.value = it.copy(text = "")
            },
            leadingIcon = PhosphorIcons.Duotone.Hash,
            focusRequester = economicCodeTextField.focusRequester,
            keyboardType = KeyboardType.Phone,
            maxCharacter = 20,
            imeAction = ImeAction.Next
        )
    }

    // Same setup as the economic code field, bound to its own state and focus requester.
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            text = registrationNumberTextField.textField.value,
            onValueChange = {
                registrationNumberTextField.textField.value = it
            },
            title = stringResource(TextKey.registration_number),
            errorText = registrationNumberTextField.error.value,
            onTrailingIconClick = {
                registrationNumberTextField.textField.value = it.copy(text = "")
            },
            leadingIcon = PhosphorIcons.Duotone.Hash,
            focusRequester = registrationNumberTextField.focusRequester,
            keyboardType = KeyboardType.Phone,
            maxCharacter = 20,
            imeAction = ImeAction.Next
        )
    }

    // Spanning count columns gives the content a row to itself, so count is expected to equal the
    // grid's column count. A smaller value would let the content share a row with other items.
    item(span = { GridItemSpan(count) }, content = content)
}
