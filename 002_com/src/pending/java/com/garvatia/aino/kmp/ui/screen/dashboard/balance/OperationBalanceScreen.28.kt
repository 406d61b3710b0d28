package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper

@Composable
private fun legalReserveCreditorField(
    sheet: LegalReserveRetainedEarningsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    modifier: Modifier
) {
    // A picked price is written without grouping separators and the cursor is moved to the end of
    // the new text. Clearing copies the current value, so only the text is emptied.
    MoneyTextField(
        modifier = modifier,
        label = stringResource(TextKey.credit),
        value = sheet.creditor.value,
        errorMessage = sheet.creditorError.value,
        onValueChange = { sheet.creditor.value = it },
        onClear = { sheet.creditor.value = it.copy(text = "") },
        platform = platform,
        onPriceSet = { price ->
            val moneyText = currencyHelper.getMoneyText(
                price = price,
                withGroupingSeparator = false
            )
            sheet.creditor.value = sheet.creditor.value.copy(
                text = moneyText,
                selection = TextRange(moneyText.length)
            )
        }
    )
}

// The detail name prefers the picked item's accounting name and falls back to its plain name.
private fun selectOtherBalanceProduct(
    sheet: OtherBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String
) {
    sheet.productId.value = id
    sheet.detailName.value = accountingName.ifBlank { name }
    // Picking an item fills the detail name, so any earlier error on that field is cleared.
    sheet.detailError.value = ""
}

/**
 * Same as the product pick, but the choice is stored in contactId.
 */
private fun selectOtherBalanceContact(
    sheet: OtherBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String
) {
    sheet.contactId.value = id
    sheet.detailName.value = accountingName.ifBlank { name }
    sheet.detailError.value = ""
}

/**
 * Same as the product pick, but the choice is stored in sourceId.
 */
private fun selectOtherBalanceSource(
    sheet: OtherBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String
) {
    sheet.sourceId.value = id
    sheet.detailName.value = accountingName.ifBlank { name }
    sheet.detailError.value = ""
}
