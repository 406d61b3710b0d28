/*
 * Clears the account number field by storing a copy of the passed value with empty text.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.ui.text.input.TextFieldValue

internal class ClearAccountNumberField(
    private val bankAccount: BankAccountFormState
) : (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        bankAccount.accountNumberField.textField.value = it.copy(text = "")
    }
}
