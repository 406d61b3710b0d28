/*
 * Handles card number edits for a bank account form: it runs the incoming text through the
 * supplied normalizer and stores the copy, other properties unchanged, as the field's state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class NormalizeCardNumberChange(
	private val bankAccount: BankAccountFormState,
	private val normalizeCardNumber: (String) -> String,
) : (TextFieldValue) -> Unit {
	override fun invoke(value: TextFieldValue) {
		val onValueChange: MutableState<TextFieldValue> = bankAccount.cardNumberField.textField
		val value_2: TextFieldValue = value.copy(text = normalizeCardNumber(value.text))
		onValueChange.value = value_2
	}

}
