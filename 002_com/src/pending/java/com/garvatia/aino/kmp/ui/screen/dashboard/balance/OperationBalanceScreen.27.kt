package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper

// Creditor money field of the other-balance row sheet.
@Composable
private fun OtherBalanceCreditorField(
    sheet: OtherBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    modifier: Modifier,
) {
    // Settling replaces the text with the formatted result and collapses the selection to its end,
    // so the caret lands after the last character. The default action empties only the text.
    MoneyTextField(
        value = sheet.creditor.value,
        onValueChange = { value -> sheet.creditor.value = value },
        modifier = modifier,
        label = stringResource(TextKey.credit),
        platform = platform,
        errorMessage = sheet.creditorError.value,
        onDefaultClick = { value -> sheet.creditor.value = value.copy(text = "") },
        onSettleClick = { result ->
            val textValue = currencyHelper.getMoneyText(result, false)
            sheet.creditor.value = sheet.creditor.value.copy(
                text = textValue, selection = TextRange(textValue.length),
            )
        },
    )
}

/**
 * Stores the edit exactly as given, with no formatting or validation.
 */
private fun LegalReserveRetainedEarningsBalanceRowSheetState.onLegalDebtorChange(value: TextFieldValue) {
    debtor.value = value
}

/**
 * Empties the text of the passed-in value rather than the current state, and keeps that value's
 * other fields.
 */
private fun LegalReserveRetainedEarningsBalanceRowSheetState.clearLegalDebtor(it: TextFieldValue) {
    val empty = it.copy(text = "")
    debtor.value = empty
}

// Debtor money field of the legal-reserve retained-earnings row sheet.
@Composable
private fun LegalReserveDebtorField(
    sheet: LegalReserveRetainedEarningsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    modifier: Modifier,
) {
    // This follows the same flow as the creditor field, but goes through the sheet helpers.
    // debtorError is only read here and is never reset by these callbacks.
    MoneyTextField(
        value = sheet.debtor.value,
        onValueChange = { value -> sheet.onLegalDebtorChange(value) },
        modifier = modifier,
        label = stringResource(TextKey.debit),
        platform = platform,
        errorMessage = sheet.debtorError.value,
        onDefaultClick = { value -> sheet.clearLegalDebtor(value) },
        onSettleClick = { result ->
            val textValue = currencyHelper.getMoneyText(result, false)
            sheet.debtor.value = sheet.debtor.value.copy(
                text = textValue, selection = TextRange(textValue.length),
            )
        },
    )
}
