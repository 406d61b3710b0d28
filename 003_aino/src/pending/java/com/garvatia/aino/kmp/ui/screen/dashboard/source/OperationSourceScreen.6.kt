package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.model.BankDetails
import com.garvatia.aino.platform.getBankDetails

// Round icon of the selected bank, or a generic bank icon when none is selected.
@Composable
private fun SelectedBankIcon(selectedBank: MutableState<BankName?>) {
    // Reading selectedBank.value here makes this icon recompose whenever the selected bank
    // changes.
    if (selectedBank.value != null) {
        // The non-null assertion depends on the null check just above.
        val bank: BankDetails = getBankDetails(selectedBank.value!!)
        Icon(
            painter = bank.image,
            contentDescription = null,
            modifier = Modifier
                .size(35.dp)
                .background(bank.backgroundColor, CircleShape)
                .padding(5.dp),
            tint = bank.color
        )
    } else {
        // With no bank selected, the same 35 dp circle and 5 dp padding are drawn in theme colors,
        // so the size stays the same when a bank is picked.
        Icon(
            imageVector = PhosphorIcons.Duotone.Bank,
            contentDescription = null,
            modifier = Modifier
                .size(35.dp)
                .background(MaterialTheme.colorScheme.surfaceContainer, CircleShape)
                .padding(5.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}

private fun clearBranch(branchField: FieldStates, value: TextFieldValue) {
    // Only the text is emptied. Selection and composition come from the given value and are not
    // reset.
    branchField.textField.value = value.copy(text = "")
}

private fun updateBranch(branchField: FieldStates, value: TextFieldValue) {
    // Stored exactly as typed. Only the card number goes through a normalizer.
    branchField.textField.value = value
}

private fun clearAccountNumber(accountNumberField: FieldStates, value: TextFieldValue) {
    accountNumberField.textField.value = value.copy(text = "")
}

private fun updateAccountNumber(accountNumberField: FieldStates, value: TextFieldValue) {
    accountNumberField.textField.value = value
}

private fun clearCardNumber(cardNumberField: FieldStates, value: TextFieldValue) {
    cardNumberField.textField.value = value.copy(text = "")
}

// Card number input is normalized before it is stored.
private fun updateCardNumber(
    cardNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    value: TextFieldValue
) {
    // The normalized string replaces the text, but the typed value's selection is kept as it was.
    cardNumberField.textField.value = value.copy(text = normalizeCardNumber(value.text))
}

private fun clearSheba(shebaField: FieldStates, value: TextFieldValue) {
    shebaField.textField.value = value.copy(text = "")
}

private fun updateSheba(shebaField: FieldStates, value: TextFieldValue) {
    shebaField.textField.value = value
}

private fun clearAccountHolder(accountHolderField: FieldStates, value: TextFieldValue) {
    accountHolderField.textField.value = value.copy(text = "")
}

private fun updateAccountHolder(accountHolderField: FieldStates, value: TextFieldValue) {
    accountHolderField.textField.value = value
}

private fun clearPosNumber(posNumberField: FieldStates, value: TextFieldValue) {
    posNumberField.textField.value = value.copy(text = "")
}

private fun updatePosNumber(posNumberField: FieldStates, value: TextFieldValue) {
    posNumberField.textField.value = value
}
