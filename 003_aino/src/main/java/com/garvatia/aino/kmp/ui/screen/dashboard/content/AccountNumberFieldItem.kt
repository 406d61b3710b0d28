/*
 * Builds the account number text field for one bank account entry in a lazy grid. It reads the
 * current value, error text and focus requester from the form state's account number field and
 * passes them to CustomTextField with a fixed label, icon and keyboard settings. Edits go to an
 * AccountNumberValueChange callback, and the clear action goes to a ClearAccountNumberField
 * callback; both are built from the same form state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDirection

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.utils.stringResource

// Grid item holding the account number field of a bank account entry.
@Composable
internal fun LazyGridItemScope.AccountNumberFieldItem(
	bankAccount: BankAccountFormState,
) {
	val modifier: Modifier = Modifier.fillMaxWidth()
	val s: String = stringResource(TextKey.account_number)
	val value: TextFieldValue = bankAccount.accountNumberField.textField.value
	val hash: ImageVector = PhosphorIcons.Duotone.Hash
	val next: ImeAction = ImeAction.Companion.Next
	val ltr: TextDirection = TextDirection.Companion.Ltr
	val text: KeyboardType = KeyboardType.Companion.Text
	val focusRequester: FocusRequester = bankAccount.accountNumberField.focusRequester
	val error: String? = bankAccount.accountNumberField.error.value
	// Keying remember on bankAccount keeps the same callback object across recompositions, so a
	// new one is created only when a different form state object is passed in.
	val onValueChange: (TextFieldValue) -> Unit = remember(bankAccount) {
		AccountNumberValueChange(bankAccount)
	}
	val onValueChangeFormatted: (TextFieldValue) -> Unit = remember(bankAccount) {
		ClearAccountNumberField(bankAccount)
	}
	// The clear lambda captures the value read in this composition and passes it to the clear
	// callback. Text runs left to right whatever the layout direction, the IME action is Next, and
	// a maximum length of 30 is passed.
	CustomTextField(
		modifier = modifier,
		label = s,
		value = value,
		leadingIcon = hash,
		imeAction = next,
		textDirection = ltr,
		keyboardType = text,
		focusRequester = focusRequester,
		maxLength = 30,
		error = error,
		onValueChange = onValueChange,
		onClearClick = { onValueChangeFormatted(value) },
	)
}
