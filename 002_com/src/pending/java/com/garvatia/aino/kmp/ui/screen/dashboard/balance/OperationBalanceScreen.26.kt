package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.kmp.ui.model.BankDetails
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.platform.getBankDetails
import com.garvatia.aino.utils.toDateSlashString

import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

// Input callbacks and small helpers used by the balance row forms
// (contact, receivable documents and payable documents) on the operation balance screen.

private fun onContactAmountCleared(sheet: ContactBalanceRowSheetState, it: TextFieldValue) {
    // Only the text is emptied. The other state of the incoming value is kept.
    sheet.amount.value = it.copy("")
}

private fun onContactAmountCalculated(
    currencyHelper: CurrencyHelper,
    sheet: ContactBalanceRowSheetState,
    result: Decimal,
) {
    // The text is rebuilt from the calculated Decimal, and the caret is collapsed at its end so
    // further typing appends.
    val simpleAmount = currencyHelper.getMoneyText(result, false)
    sheet.amount.value = sheet.amount.value.copy(
        text = simpleAmount,
        selection = TextRange(simpleAmount.length)
    )
}

private fun onReceivableContactSelected(
    sheet: ReceivableDocsBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String,
    data: Any?,
    isNew: Boolean,
) {
    // The cast yields null when data is not a ContactItemResponse, so the nickname step is skipped
    // and the name is used.
    val d = data as? ContactItemResponse
    sheet.contactId.value = id
    // The displayed name comes first from accountingName. If that is blank, the contact's nickname
    // is used, and if there is no nickname, the plain name.
    sheet.contactName.value = accountingName.ifBlank { d?.nickName ?: name }
    // Choosing a contact clears any earlier validation message for it.
    sheet.contactNameError.value = ""
}

private fun onReceivableNumberCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.number.value = it.copy("")
    // Clearing the field also clears its error, so an empty field shows no leftover message.
    sheet.numberError.value = ""
}

private fun onReceivableNumberChanged(sheet: ReceivableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.number.value = value
    sheet.numberError.value = ""
}

private fun onReceivableSayyadNumberCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.sayyadNumber.value = it.copy("")
}

private fun onReceivableSayyadNumberChanged(
    sheet: ReceivableDocsBalanceRowSheetState,
    value: TextFieldValue,
) {
    sheet.sayyadNumber.value = value
}

private fun onReceivableAmountChanged(sheet: ReceivableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.amount.value = value
}

private fun onReceivableAmountCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.amount.value = it.copy("")
}

private fun onReceivableAmountCalculated(
    currencyHelper: CurrencyHelper,
    sheet: ReceivableDocsBalanceRowSheetState,
    result: Decimal,
) {
    // The calculator result replaces the typed text, with the caret at the end of the new string.
    val simpleAmount = currencyHelper.getMoneyText(result, false)
    sheet.amount.value = sheet.amount.value.copy(
        text = simpleAmount,
        selection = TextRange(simpleAmount.length)
    )
}

private fun onReceivableBankNameCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.bankName.value = it.copy("")
    // Clearing the name also drops the chosen bank, so the icon falls back to the generic bank
    // glyph.
    sheet.bankImage.value = null
    sheet.bankError.value = ""
}

private fun onReceivableBankNameChanged(
    sheet: ReceivableDocsBalanceRowSheetState,
    value: TextFieldValue,
) {
    sheet.bankName.value = value
    sheet.bankError.value = ""
}

@Composable
private fun ReceivableBankIcon(sheet: ReceivableDocsBalanceRowSheetState) {
    // With no bank chosen, the generic themed icon is shown. Both branches use the same 35dp
    // circle and 5dp padding so the field does not shift when they swap.
    if (sheet.bankImage.value != null) {
        val bankDetails = sheet.bankImage.value!!.getBankDetails()
        Icon(
            modifier = Modifier
                .size(35.dp)
                .background(color = bankDetails.backgroundColor, shape = CircleShape)
                .padding(5.dp),
            painter = bankDetails.image,
            contentDescription = null,
            tint = bankDetails.color
        )
    } else {
        Icon(
            modifier = Modifier
                .size(35.dp)
                .background(
                    color = MaterialTheme.colorScheme.surfaceContainer,
                    shape = CircleShape
                )
                .padding(5.dp),
            imageVector = PhosphorIcons.Duotone.Bank,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}

private fun onReceivableBranchCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.branch.value = it.copy("")
    sheet.branchError.value = ""
}

private fun onReceivableBranchChanged(sheet: ReceivableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.branch.value = value
    sheet.branchError.value = ""
}

private fun onReceivableDateChanged(sheet: ReceivableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.date.value = value
    sheet.dateError.value = ""
}

private fun onReceivableDateSelected(
    calendarType: CalendarType,
    sheet: ReceivableDocsBalanceRowSheetState,
    date: LocalDate,
) {
    // The date is written as slash text in the given calendar type, with the caret at the end.
    // This does the same as the picked handler below.
    val txt = date.toDateSlashString(calendarType)
    sheet.date.value = sheet.date.value.copy(text = txt, selection = TextRange(txt.length))
    sheet.dateError.value = ""
}

private fun onReceivableDatePicked(
    calendarType: CalendarType,
    sheet: ReceivableDocsBalanceRowSheetState,
    date: LocalDate,
) {
    val txt = date.toDateSlashString(calendarType)
    sheet.date.value = sheet.date.value.copy(text = txt, selection = TextRange(txt.length))
    sheet.dateError.value = ""
}

private fun onReceivableFlowBankSelected(
    sheet: ReceivableDocsBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String,
    data: Any?,
    isNew: Boolean,
) {
    // The cast yields null for any other payload type, and the accounting code is then stored as
    // null.
    val d = data as? SourceItemResponse
    sheet.flowBankId.value = id
    sheet.flowBankName.value = accountingName.ifBlank { name }
    // This overwrites any code kept from an earlier selection, so a pick without source data
    // leaves no stale code behind.
    sheet.flowBankAccountingCode.value = d?.accountingCode
    sheet.flowBankError.value = ""
}

private fun onReceivableTransferDateChanged(
    sheet: ReceivableDocsBalanceRowSheetState,
    value: TextFieldValue,
) {
    sheet.transferDate.value = value
    sheet.transferDateError.value = ""
}

private fun onReceivableTransferDateSelected(
    calendarType: CalendarType,
    sheet: ReceivableDocsBalanceRowSheetState,
    date: LocalDate,
) {
    // Transfer dates follow the same formatting and caret rule as the document date.
    val txt = date.toDateSlashString(calendarType)
    sheet.transferDate.value =
        sheet.transferDate.value.copy(text = txt, selection = TextRange(txt.length))
    sheet.transferDateError.value = ""
}

private fun onReceivableTransferDatePicked(
    calendarType: CalendarType,
    sheet: ReceivableDocsBalanceRowSheetState,
    date: LocalDate,
) {
    val txt = date.toDateSlashString(calendarType)
    sheet.transferDate.value =
        sheet.transferDate.value.copy(text = txt, selection = TextRange(txt.length))
    sheet.transferDateError.value = ""
}

private fun onReceivableBankPicked(
    sheet: ReceivableDocsBalanceRowSheetState,
    showBankDialog: MutableState<Boolean>,
    bank: BankName,
    bankDetails: BankDetails,
) {
    // Setting the bank drives the icon above, and the name field is replaced by that bank's
    // display name.
    sheet.bankImage.value = bank
    sheet.bankName.value = TextFieldValue(bankDetails.name)
    sheet.bankError.value = ""
    // The dialog is closed only after the field and error are updated.
    showBankDialog.value = false
}

private fun onPayableBankSelected(
    sheet: PayableDocsBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String,
    data: Any?,
    isNew: Boolean,
) {
    // The cast yields null when data is not a SourceItemResponse, so the stored accounting code is
    // reset to null.
    val d = data as? SourceItemResponse
    sheet.bankId.value = id
    // The accounting name is preferred. The plain name is used only when it is blank.
    sheet.bankName.value = accountingName.ifBlank { name }
    sheet.bankAccountingCode.value = d?.accountingCode
    sheet.bankError.value = ""
}

private fun onPayableContactNameCleared(sheet: PayableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.contactName.value = it.copy("")
    sheet.contactNameError.value = ""
}

private fun onPayableContactNameChanged(sheet: PayableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.contactName.value = value
    sheet.contactNameError.value = ""
}

private fun onPayableNumberCleared(sheet: PayableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.number.value = it.copy("")
    sheet.numberError.value = ""
}

private fun onPayableNumberChanged(sheet: PayableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.number.value = value
    sheet.numberError.value = ""
}

private fun onPayableSayyadNumberCleared(sheet: PayableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.sayyadNumber.value = it.copy("")
}

private fun onPayableSayyadNumberChanged(
    sheet: PayableDocsBalanceRowSheetState,
    value: TextFieldValue,
) {
    sheet.sayyadNumber.value = value
}

private fun onPayableAmountChanged(sheet: PayableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.amount.value = value
}

private fun onPayableAmountCleared(sheet: PayableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.amount.value = it.copy("")
}

private fun onPayableAmountCalculated(
    currencyHelper: CurrencyHelper,
    sheet: PayableDocsBalanceRowSheetState,
    result: Decimal,
) {
    // The same rule applies here: the text is replaced by the formatted result and the caret sits
    // after the last character.
    val simpleAmount = currencyHelper.getMoneyText(result, false)
    sheet.amount.value = sheet.amount.value.copy(
        text = simpleAmount,
        selection = TextRange(simpleAmount.length)
    )
}
