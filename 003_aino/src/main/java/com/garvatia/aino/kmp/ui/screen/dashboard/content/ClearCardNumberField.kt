/*
 * Clears a bank account form's card number field: invoking it stores a copy of the given value,
 * with empty text, into that field's state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ClearCardNumberField(
	private val bankAccount: BankAccountFormState,
) : (TextFieldValue) -> Unit {
	override fun invoke(it: TextFieldValue) {
		val onValueChange: MutableState<TextFieldValue> = bankAccount.cardNumberField.textField
		onValueChange.value = it.copy(text = "")
	}

}
