/*
 * Clears the Sheba field by storing a copy of the given value with empty text.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.ui.text.input.TextFieldValue

internal class ShebaFieldClear(
    private val bankAccount: BankAccountFormState,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        bankAccount.shebaField.textField.value = value.copy("")
    }
}
