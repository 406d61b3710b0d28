/*
 * Shows the bank name input for one grid item and reads and writes the bank field of the shared
 * BankAccountFormState, so the typed text lives in that state holder rather than in the
 * composable.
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
import com.adamglin.phosphoricons.duotone.Bank
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.utils.stringResource

internal class BankAccountFormItem(
    private val bankAccount: BankAccountFormState
) {

    /**
     * Declared as an extension on LazyGridItemScope, so it can only be called inside a lazy grid
     * item block.
     */
    @Composable
    fun LazyGridItemScope.Content() {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            value = bankAccount.bankField.textField.value,
            singleLine = true,
            label = stringResource(TextKey.bank),
            maxLength = 30,
            leadingIcon = PhosphorIcons.Duotone.Bank,
            focusRequester = bankAccount.bankField.focusRequester,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            error = bankAccount.bankField.error.value,
            onClearClick = {
                bankAccount.bankField.textField.value = bankAccount.bankField.textField.value.copy(text = "")
            },
            onValueChange = { value ->
                bankAccount.bankField.textField.value = value
            }
        )
    }
}
