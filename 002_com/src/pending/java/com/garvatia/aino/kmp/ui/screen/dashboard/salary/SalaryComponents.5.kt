package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.garvatia.aino.data.model.SalaryAmountRequest
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.utils.textToDecimal
import io.github.kormium.decimal.Decimal

@Composable
private fun SalaryAmountInput(
    label: String,
    value: TextFieldValue,
    money: Boolean = true,
    readOnly: Boolean = false,
    onChange: (TextFieldValue) -> Unit
) {
    // All three change callbacks feed onChange, so the caller always receives a TextFieldValue.
    if (money) {
        MoneyTextField(
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            value = value,
            label = label,
            onValueChange = onChange,
            onValueChangeTextField = onChange,
            onValueChangeDecimal = { onChange(TextFieldValue(it.toString())) }
        )
    } else {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            trailingVector = PhosphorIcons.Duotone.CalendarBlank,
            singleLine = true,
            keyboardType = KeyboardType.Decimal,
            readOnly = readOnly,
            value = value,
            label = label,
            imeAction = ImeAction.Next,
            onValueChangeTextField = onChange,
            onValueChange = onChange
        )
    }
}

// Amount of an extra field, stored under the "extra:" prefixed key
private fun value(amounts: SnapshotStateMap<String, TextFieldValue>, extra: SalaryExtra) =
    textToDecimal(amounts.getValue("extra:${extra.name}").text)

/**
 * A null contact becomes 0 here, but submitRow returns before building when the contact is null.
 */
private fun buildRow(
    descriptionField: FieldStates,
    settings: SalarySettingsResponse,
    contactId: MutableState<Long?>,
    contactName: MutableState<String>,
    amounts: SnapshotStateMap<String, TextFieldValue>
) = SalaryRowRequest(
    contactId = contactId.value ?: 0,
    contactName = contactName.value,
    description = descriptionField.textField.value.text,
    amounts = settings.fields.map {
        // getValue throws if a settings field key has no entry, so the map must hold every field
        // key before a row is built.
        SalaryAmountRequest(key = it.key, amount = textToDecimal(amounts.getValue(it.key).text))
    },
    employerContribution = value(amounts, SalaryExtra.EMPLOYER),
    unemployment = value(amounts, SalaryExtra.UNEMPLOYMENT),
    employeeContribution = value(amounts, SalaryExtra.EMPLOYEE),
    loan = value(amounts, SalaryExtra.LOAN),
    tax = value(amounts, SalaryExtra.TAX),
    workingDays = value(amounts, SalaryExtra.DAYS),
    holidayDays = value(amounts, SalaryExtra.LEAVE),
    overtimeHours = value(amounts, SalaryExtra.HOURS)
)

private fun submitRow(
    readOnly: Boolean,
    contactError: MutableState<String>,
    requiredText: String,
    amountError: MutableState<String>,
    amounts: SnapshotStateMap<String, TextFieldValue>,
    validationText: String,
    settings: SalarySettingsResponse,
    snackBar: StackedSnakbarHostState,
    positiveTotalText: String,
    onSave: (SalaryRowRequest) -> Unit,
    contactId: MutableState<Long?>,
    descriptionField: FieldStates,
    contactName: MutableState<String>
) {
    // Read-only rows neither validate nor save, so earlier error messages stay as they are.
    if (readOnly) return
    // The error is cleared once a contact is chosen.
    contactError.value = if (contactId.value == null) requiredText else ""
    // Every entry is checked, including the "extra:" keys, so one negative amount anywhere blocks
    // the save.
    amountError.value = if (amounts.values.any { textToDecimal(it.text) < Decimal.ZERO }) validationText else ""
    // Both errors are set before this check, so a missing contact and a negative amount are shown
    // together.
    if (contactError.value.isNotBlank() || amountError.value.isNotBlank()) return
    val row = buildRow(descriptionField, settings, contactId, contactName, amounts)
    // A net of exactly zero is rejected too, so only a strictly positive total is saved.
    if (row.net(settings) <= Decimal.ZERO) {
        snackBar.showErrorSnackbar(positiveTotalText, duration = StackedSnackbarDuration.Short)
        return
    }
    onSave(row)
}
