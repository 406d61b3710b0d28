/*
 * Adds four items to a lazy grid, each bound to the same BankAccountFormState: the form item's
 * Content, the account-number and card-number field items, and an inline sheba text field whose
 * value, focus and error come from shebaField.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * normalizeCardNumber reaches only the card-number item.
 */
internal class OperationContactFormContent(
    private val bankAccount: BankAccountFormState,
    private val normalizeCardNumber: (String) -> String
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        scope.item { with(BankAccountFormItem(bankAccount)) { Content() } }
        scope.item { AccountNumberFieldItem(bankAccount) }
        // CardNumberFieldItem is built on each composition and then invoked with the item scope as
        // its argument.
        scope.item { CardNumberFieldItem(bankAccount, normalizeCardNumber)(this) }
        scope.item {
            // onValueChange is remembered per bankAccount, so it survives recomposition; the clear
            // lambda instead passes the current field text to a newly built ShebaFieldClear.
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                value = bankAccount.shebaField.textField.value,
                label = stringResource(TextKey.iban),
                leadingIcon = PhosphorIcons.Duotone.Hash,
                onValueChange = remember(bankAccount) { ShebaFieldChange(bankAccount) },
                onClearClick = { ShebaFieldClear(bankAccount)(bankAccount.shebaField.textField.value) },
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
                textDirection = TextDirection.Ltr,
                focusRequester = bankAccount.shebaField.focusRequester,
                error = bankAccount.shebaField.error.value
            )
        }
    }
}
