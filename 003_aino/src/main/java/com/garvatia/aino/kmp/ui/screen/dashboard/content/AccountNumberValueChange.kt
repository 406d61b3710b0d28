/*
 * Function object that stores each new TextFieldValue, with its selection, into the bank account's
 * account number field.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.ui.text.input.TextFieldValue

internal class AccountNumberValueChange(
    private val bankAccount: BankAccountFormState
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        bankAccount.accountNumberField.textField.value = value
    }
}
