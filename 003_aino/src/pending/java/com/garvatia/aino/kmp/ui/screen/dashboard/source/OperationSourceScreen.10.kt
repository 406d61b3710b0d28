package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDirection

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Adds one full-width grid item for the payment switch number field.
 */
private fun LazyGridScope.paymentSwitchNumberItem(
    paymentSwitchNumberField: FieldStates
) {
    item {
        // Input is capped at 50 characters and laid out left to right whatever the UI language;
        // focus moves use a separate handler from edits.
        CustomTextField(
            value = paymentSwitchNumberField.textField.value,
            modifier = Modifier.fillMaxWidth(),
            focusRequester = paymentSwitchNumberField.focusRequester,
            onValueChange = {
                paymentSwitchNumberFieldOnChange(
                    paymentSwitchNumberField, it
                )
            },
            label = stringResource(TextKey.payment_switch_number),
            startIcon = PhosphorIcons.Duotone.Hash,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Text,
            textDirection = TextDirection.Ltr,
            maxLength = 50,
            error = paymentSwitchNumberField.error.value,
            onMoveFocus = {
                paymentSwitchNumberFieldOnValue(
                    paymentSwitchNumberField, it
                )
            },
        )
    }
}

// Clears the field's text.
private fun paymentTerminalNumberFieldOnChange(
    paymentTerminalNumberField: FieldStates, it: TextFieldValue
) {
    // Only the text is replaced; the selection and composition from the incoming value are kept.
    paymentTerminalNumberField.textField.value =
        it.copy(text = "")
}

/**
 * Stores the value as given, selection and composition included, with no length or character
 * check.
 */
private fun paymentTerminalNumberFieldOnValue(
    paymentTerminalNumberField: FieldStates, value: TextFieldValue
) {
    paymentTerminalNumberField.textField.value = value
}
