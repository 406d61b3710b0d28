package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnStatusContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.isBeforeNow

// A query containing digits searches by cheque number, otherwise by contact name.
private fun Map<Filter, FilterMutableItem>.applyReceivedChequeDropdownSearch(query: String) {
    val normalizedQuery = query.trim()
    val numberQuery = normalizedQuery.toLatinDigitsOnly()
    val hasNumberQuery = numberQuery.isNotBlank()
    // Any digit in the query switches to number search and clears the contact filter, so "Ali 12"
    // searches number "12" only.
    val contactQuery = normalizedQuery.takeIf { !hasNumberQuery }

    get(ReceiveChequeFilter.Number)?.apply {
        filterType.value = FilterType.CONTAINS
        // Null clears the number filter when the query has no digits.
        value.value = if (hasNumberQuery) numberQuery else null
    }

    get(ReceiveChequeFilter.ContactName)?.apply {
        filterType.value = FilterType.CONTAINS
        // A blank query leaves the contact filter null instead of matching with an empty string.
        value.value = contactQuery?.takeIf { it.isNotBlank() }
    }
}

// Keeps only digits, converting Persian and Arabic-Indic digits to Latin ones.
private fun String.toLatinDigitsOnly(): String = buildString {
    // Non-digits are dropped, so "۱۲-34" becomes "1234" and a query without digits yields an empty
    // string.
    this@toLatinDigitsOnly.forEach { char ->
        when (char) {
            in '۰'..'۹' -> append(('0'.code + (char.code - '۰'.code)).toChar())
            in '٠'..'٩' -> append(('0'.code + (char.code - '٠'.code)).toChar())
            in '0'..'9' -> append(char)
        }
    }
}

@Composable
private fun RowScope.PaymentChequeTableCell(
    column: PaymentChequeColumn,
    item: ChequeItemResponse,
    order: Int,
    isLast: Boolean,
    onItemClick: () -> Unit,
    onContactClick: (Long) -> Unit,
    onBankClick: (Long) -> Unit
) {
    when (column) {
        PaymentChequeColumn.Order -> RowColumnTextContent(order.toString(), column = column, isLast = isLast)
        PaymentChequeColumn.Number -> RowColumnLinkContent(item.number, onClick = onItemClick, column = column, isLast = isLast)
        PaymentChequeColumn.SayyadNumber -> RowColumnTextContent(item.sayyadNumber, column = column, isLast = isLast)
        PaymentChequeColumn.Date -> {
            val date = getDateFormatCompose(item.date, DateTimeFormat.YYYY_MM_DD)
            // Only REGULAR cheques whose date is before now are shown in the error color; a
            // missing date never counts as due.
            val isDue = item.status == ChequeStateType.REGULAR && item.date?.date?.isBeforeNow() == true
            val color = if (isDue) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            RowColumnTextContent(date, color = color, column = column, isLast = isLast)
        }
        PaymentChequeColumn.AmountPrice -> RowColumnTextContent(item.amountPrice.formatCurrency(), column = column, isLast = isLast)
        PaymentChequeColumn.ContactName -> {
            val contactName = item.contactName.contactDisplayName(item.contactAccountingCode)
            // The click lambda is remembered per callback and id so it stays the same across
            // recompositions; with no contactId, onClick is null.
            RowColumnLinkContent(contactName, onClick = item.contactId?.let { id -> remember(onContactClick, id) { { onContactClick(id) } } }, column = column, isLast = isLast)
        }
        PaymentChequeColumn.Bank -> {
            val bankName = buildString {
                append(item.bankName.sourceDisplayName(item.bankAccountingCode))
                // Branch and account number are appended only when non-blank, e.g. "Name - Branch
                // (123)".
                if (item.bankBranch.isNotBlank()) append(" - ${item.bankBranch}")
                if (item.bankAccountNo.isNotBlank()) append(" (${item.bankAccountNo})")
            }
            RowColumnLinkContent(bankName, onClick = item.bankId?.let { id -> remember(onBankClick, id) { { onBankClick(id) } } }, column = column, isLast = isLast)
        }
        PaymentChequeColumn.Status -> {
            // Status labels and colors are resolved for the payment direction.
            val (title, color, bgColor) = getStatusDetails(item.status, CashFlowDirection.PAYMENT)
            RowColumnStatusContent(title, color, bgColor, column = column, isLast = isLast)
        }
        PaymentChequeColumn.RecordDate -> RowColumnTextContent(getDateFormatCompose(item.recordDate, DateTimeFormat.YYYY_MM_DD), column = column, isLast = isLast)
        PaymentChequeColumn.Project -> RowColumnTextContent(item.project, column = column, isLast = isLast)
    }
}
