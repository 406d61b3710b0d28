/*
 * Renders the card number input of the bank-account form and binds it to the shared
 * cardNumberField state. Each edit runs through the injected normalizer before it is stored, and
 * clearing stores empty text. Error text and the focus requester come from the same field state,
 * so validation and focus changes made elsewhere show up here.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CreditCard
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * normalizeCardNumber gets the whole field text on every change, including text it already
 * normalized, not just the new characters.
 */
internal class CardNumberFieldItem(
    private val bankAccount: BankAccountFormState,
    private val normalizeCardNumber: (String) -> String,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // The field displays the stored state, so any characters the normalizer removes never
        // appear on screen.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.card_number),
            value = bankAccount.cardNumberField.textField.value,
            maxLength = 20,
            leadingIcon = PhosphorIcons.Duotone.CreditCard,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Number,
            focusRequester = bankAccount.cardNumberField.focusRequester,
            onValueChange = { value ->
                bankAccount.cardNumberField.textField.value =
                    value.copy(normalizeCardNumber(value.text))
            },
            error = bankAccount.cardNumberField.error.value,
            onClearClick = { bankAccount.cardNumberField.textField.value = bankAccount.cardNumberField.textField.value.copy("") },
        )
    }
}
