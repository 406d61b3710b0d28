/*
 * Writes each edited Sheba value unchanged into the shared bank-account form state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.ui.text.input.TextFieldValue

internal class ShebaFieldChange(
    private val bankAccount: BankAccountFormState,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        bankAccount.shebaField.textField.value = value
    }
}
