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
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.decimalAbs
import com.garvatia.aino.utils.formatDecimal
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

// App bar of the ledger screen: back navigation plus the filter, sort and menu actions.
@Composable
private fun ledgerScreenLambda25_0(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<Any?>,
    selection: MutableState<Any?>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    popupMenuItems: List<Any?>,
    showMenu: MutableState<Boolean>
) {
    AppBar(
        title = stringResource(TextKey.Ledger_accounts),
        showBackButton = true,
        onBackClick = remember<() -> Unit>(browseNavController) { { browseNavController.navigateUp() } },
        actions = {
            ledgerScreenLambda25_0_1(isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, currentSort, topFilters, selection, isExcelLoading, isPrintLoading, popupMenuItems, showMenu)
        }
    )
}

// Key of a ledger table row.
private fun ledgerScreenLambda25_1_0_1_0(item: LedgerReportItemResponse): Any? = item.transactionId

@Composable
private fun ledgerScreenLambda25_1_0_4_0(
    index: Int,
    item: LedgerReportItemResponse,
    browseNavController: NavHostController,
    rowContent: RowScope
) {
    // The order number is 1-based: index 0 shows "1".
    rowContent.RowColumnTextContent((index + 1).toString(), column = LedgerReportColumn.Order)
    rowContent.RowColumnTextContent(item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-", column = LedgerReportColumn.Date)
    // Keyed on the item so a reused row slot never opens the previous row's document.
    rowContent.RowColumnLinkContent(item.documentNumber.toString(), remember(browseNavController, item) { { browseNavController.navigate(Routes.DocumentView(item.documentId)) } }, column = LedgerReportColumn.DocumentNumber)
    rowContent.RowColumnTextContent(item.account, textAlign = TextAlign.Start, column = LedgerReportColumn.Account)
    // A blank detail shows "-", while the description is shown as it is.
    rowContent.RowColumnTextContent(item.detail.takeIf { value -> value.isNotBlank() } ?: "-", textAlign = TextAlign.Start, column = LedgerReportColumn.Detail)
    rowContent.RowColumnTextContent(item.description, textAlign = TextAlign.Start, column = LedgerReportColumn.Description)
    // A zero amount leaves the cell empty rather than showing a formatted zero.
    rowContent.RowColumnTextContent((if (item.debtor == Decimal.ZERO) {
        ""
    } else {
        item.debtor.formatCurrency()
    }), column = LedgerReportColumn.Debtor)
    rowContent.RowColumnTextContent((if (item.creditor == Decimal.ZERO) {
        ""
    } else {
        item.creditor.formatCurrency()
    }), column = LedgerReportColumn.Creditor)
    // Only the magnitude of the balance is shown, so -1500 and 1500 render alike; the diagnosis
    // cell next to it is the only other balance value in the row.
    rowContent.RowColumnTextContent(decimalAbs(item.balance).formatCurrency(), column = LedgerReportColumn.Balance)
    rowContent.RowColumnTextContent(item.diagnosis, column = LedgerReportColumn.Diagnosis)
    // Count must stay the last cell and is the only one flagged as last, matching the totals row.
    rowContent.RowColumnTextContent(item.quantity.formatDecimal(), column = LedgerReportColumn.Count, isLastColumn = true)
}

@Composable
private fun ledgerScreenLambda25_1_0_4(
    browseNavController: NavHostController,
    table: ReorderableCollectionItemScope,
    index: Int,
    item: LedgerReportItemResponse
) {
    RowContent(false, false, false, null) { ledgerScreenLambda25_1_0_4_0(index, item, browseNavController, this) }
}

@Composable
private fun ledgerScreenLambda25_1_0_5(
    totalLabel: String,
    viewModel: LedgerReportViewModel,
    table: RowScope
) {
    // Cells come out in enum declaration order, while the data row lists its columns by hand, so
    // any column reordering has to change both to keep totals under their columns.
    LedgerReportColumn.entries.forEach { column ->
        table.RowColumnTextContent(when (column) {
            LedgerReportColumn.Description -> totalLabel
            LedgerReportColumn.Debtor -> viewModel.totalDebtor.value.formatCurrency()
            LedgerReportColumn.Creditor -> viewModel.totalCreditor.value.formatCurrency()
            // Same rule as the data rows: the ending balance loses its sign, and the ending
            // diagnosis is shown beside it.
            LedgerReportColumn.Balance -> decimalAbs(viewModel.endingBalance.value).formatCurrency()
            LedgerReportColumn.Diagnosis -> viewModel.endingDiagnosis.value
            LedgerReportColumn.Count -> viewModel.totalQuantity.value.formatDecimal()
            else -> ""
        }, column = column, isLastColumn = column == LedgerReportColumn.Count)
    }
}
