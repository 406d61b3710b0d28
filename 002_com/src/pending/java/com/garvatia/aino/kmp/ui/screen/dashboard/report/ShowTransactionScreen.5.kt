package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.decimalAbs
import com.garvatia.aino.utils.formatDecimal
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
private fun accountTransactionsAppBar(
    accountName: String,
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popupItems: List<PopupItem<AccountTransactionMenuOption>>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    showCompactFilters: MutableState<Boolean>,
    accountId: Long,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<List<FilterState>>
) {
    AppBar(
        title = stringResource(TextKey.view_transactions) + " - " + accountName,
        showBack = true,
        onBack = remember(browseNavController) { { browseNavController.navigateUp() } },
    ) {
        accountTransactionsAppBarContent(
            isCompactWidth = isCompactWidth,
            showMenu = showMenu,
            popupItems = popupItems,
            isExcelLoading = isExcelLoading,
            isPrintLoading = isPrintLoading,
            showCompactFilters = showCompactFilters,
            accountId = accountId,
            accountName = accountName,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            viewModel = viewModel,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            topFilters = topFilters
        )
    }
}

/**
 * A row's identity is its transactionId, not its position in the list.
 */
private fun LedgerReportItemResponse.transactionKey(): Any = transactionId

@Composable
private fun ReorderableCollectionItemScope.accountTransactionRow(
    browseNavController: NavHostController,
    index: Int,
    ledgerReportItem: LedgerReportItemResponse,
) {

    RowContent(isSelected = false) {
        accountTransactionRowCells(
            index = index,
            item = ledgerReportItem,
            browseNavController = browseNavController
        )
    }

}

@Composable
private fun RowScope.accountTransactionRowCells(
    index: Int,
    item: LedgerReportItemResponse,
    browseNavController: NavHostController
) {
    // The list index is zero-based, so the first row shows 1.
    RowColumnTextContent(
        content = (index + 1).toString(),
        column = LedgerReportColumn.Order
    )

    // A missing date shows "-" instead of an empty cell.
    RowColumnTextContent(
        content = item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-",
        column = LedgerReportColumn.Date
    )

    RowColumnLinkContent(
        content = item.documentNumber.toString(),
        onClick = remember(
            browseNavController,
            item
        ) {
            {
                browseNavController.navigate(
                    Routes.DocumentView(item.documentId)
                )
            }
        },
        column = LedgerReportColumn.DocumentNumber
    )

    RowColumnTextContent(
        content = item.account,
        textAlign = TextAlign.Start,
        column = LedgerReportColumn.Account
    )

    // A blank detail is replaced with "-", while a blank description below is shown as is.
    RowColumnTextContent(
        content = item.detail.ifBlank { "-" },
        textAlign = TextAlign.Start,
        column = LedgerReportColumn.Detail
    )

    RowColumnTextContent(
        content = item.description,
        textAlign = TextAlign.Start,
        column = LedgerReportColumn.Description
    )

    // A zero amount renders as an empty cell rather than a formatted zero, which keeps the unused
    // side of the entry visually blank.
    RowColumnTextContent(
        content = if (item.debtor != Decimal.ZERO) {
            item.debtor.formatCurrency()
        } else ""
        , column = LedgerReportColumn.Debtor
    )

    RowColumnTextContent(
        content = if (item.creditor != Decimal.ZERO) {
            item.creditor.formatCurrency()
        } else ""
        , column = LedgerReportColumn.Creditor
    )

    // The absolute value is shown, so a negative balance of -1,250 displays as 1,250. Its side is
    // carried only by the Diagnosis column.
    RowColumnTextContent(
        content = item.balance.decimalAbs().formatCurrency(),
        column = LedgerReportColumn.Balance
    )

    RowColumnTextContent(
        content = item.diagnosis,
        column = LedgerReportColumn.Diagnosis
    )

    // Count is the only column aligned to the end, in both the rows and the totals.
    RowColumnTextContent(
        content = item.quantity.formatDecimal(),
        column = LedgerReportColumn.Count,
        alignEnd = true
    )

}

@Composable
private fun RowScope.accountTransactionTotalsRow(
    totalLabel: String,
    viewModel: AccountTransactionsViewModel
) {
    // This emits one cell per LedgerReportColumn entry in declaration order. A new enum entry gets
    // a cell here automatically, left blank unless it is mapped below.
    LedgerReportColumn.entries.forEach { column ->
        RowColumnTextContent(
            content = when (column) {
                LedgerReportColumn.Description -> totalLabel
                LedgerReportColumn.Debtor -> viewModel.totalDebtor.value.formatCurrency()
                LedgerReportColumn.Creditor -> viewModel.totalCreditor.value.formatCurrency()
                // The sign of the ending balance is dropped here, so its direction has to be read
                // from the Diagnosis cell beside it.
                LedgerReportColumn.Balance -> viewModel.endingBalance.value.decimalAbs().formatCurrency()
                LedgerReportColumn.Diagnosis -> viewModel.endingDiagnosis.value
                LedgerReportColumn.Count -> viewModel.totalQuantity.value.formatDecimal()
                else -> ""
            },
            column = column,
            alignEnd = column == LedgerReportColumn.Count
        )
    }
}
