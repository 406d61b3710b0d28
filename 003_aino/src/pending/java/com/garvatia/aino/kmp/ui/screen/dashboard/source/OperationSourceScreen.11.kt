package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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

// Grid rows for the payment terminal number and the merchant number of an operation source.
@Composable
private fun LazyGridItemScope.PaymentTerminalNumberItem(
    paymentTerminalNumberField: FieldStates
) {
    // TextDirection.Ltr keeps the number reading left to right even in a right-to-left locale. The
    // callbacks are remembered per FieldStates, so the lambdas stay the same across recompositions
    // and are rebuilt only when a different field is passed. ImeAction.Next lets the keyboard move
    // on to the following field.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.payment_terminal_number),
        value = paymentTerminalNumberField.textField.value,
        leadingIconVector = PhosphorIcons.Duotone.Hash,
        maxLength = 50,
        imeAction = ImeAction.Next,
        focusRequester = paymentTerminalNumberField.focusRequester,
        error = paymentTerminalNumberField.error.value,
        keyboardType = KeyboardType.Text,
        textDirection = TextDirection.Ltr,
        onValueChange = remember(paymentTerminalNumberField) {
            { paymentTerminalNumberField.textField.value = it.copy(text = "") }
        },
        onTextChange = remember(paymentTerminalNumberField) {
            { value: TextFieldValue -> paymentTerminalNumberField.textField.value = value }
        }
    )
}

/**
 * This field uses ImeAction.Done rather than Next, so the keyboard offers to finish instead of
 * moving on to another field.
 */
@Composable
private fun LazyGridItemScope.ShopAcceptorNumberItem(
    shopAcceptorNumberField: FieldStates
) {
    // KeyboardType.Text, not a number keyboard, so letters and symbols can be typed, up to 50
    // characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.merchant_number),
        value = shopAcceptorNumberField.textField.value,
        leadingIconVector = PhosphorIcons.Duotone.Hash,
        maxLength = 50,
        imeAction = ImeAction.Done,
        focusRequester = shopAcceptorNumberField.focusRequester,
        error = shopAcceptorNumberField.error.value,
        keyboardType = KeyboardType.Text,
        textDirection = TextDirection.Ltr,
        onValueChange = remember(shopAcceptorNumberField) {
            { shopAcceptorNumberField.textField.value = it.copy(text = "") }
        },
        onTextChange = remember(shopAcceptorNumberField) {
            { value: TextFieldValue -> shopAcceptorNumberField.textField.value = value }
        }
    )
}
