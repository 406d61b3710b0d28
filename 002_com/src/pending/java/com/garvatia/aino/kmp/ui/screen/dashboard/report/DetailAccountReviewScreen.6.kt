package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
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
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.decimalAbs
import com.garvatia.aino.utils.formatDecimal
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
private fun DetailAppBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactAccounts: MutableState<Boolean>,
    accountList: LazyPagingItems<LedgerReportItemResponse>,
    viewModel: DetailAccountReviewViewModel,
    selectionState: MutableState<AccountSelectionState?>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFiltersState: MutableState<TopFiltersUi>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    popupMenuItems: List<Pair<String, ImageVector>>,
    showMenu: MutableState<Boolean>,
) {
    // Remembered per controller so AppBar receives the same callback instance across
    // recompositions.
    val browseBackNavigation = remember(browseNavController) { browseNavController::navigateUp }
    AppBar(
        title = stringResource(TextKey.subsidiary_account_review),
        showBackNavigationIcon = true,
        onBackNavigationClick = browseBackNavigation,
    ) {
        // All state is passed straight through. This function adds only the title and back
        // navigation.
        AppBarContent(
            isCompactWidth = isCompactWidth,
            showCompactAccounts = showCompactAccounts,
            accountList = accountList,
            viewModel = viewModel,
            selectionState = selectionState,
            showCompactFilters = showCompactFilters,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            topFiltersState = topFiltersState,
            isExcelLoading = isExcelLoading,
            isPrintLoading = isPrintLoading,
            popupMenuItems = popupMenuItems,
            showMenu = showMenu,
        )
    }
}

// Stable key for ledger table rows.
private fun ledgerReportItemKey(item: LedgerReportItemResponse): Any = item.transactionId

@Composable
private fun ReorderableCollectionItemScope.itemRow(
    index: Int,
    item: LedgerReportItemResponse,
    browseNavController: NavHostController,
) {
    RowContent(isSelected = false) {
        // Display numbers are 1-based, so index 0 shows as "1".
        RowColumnTextContent(
            text = (index + 1).toString(),
            column = LedgerReportColumn.Order
        )
        // Rows with no date show "-" instead of a formatted date.
        RowColumnTextContent(
            text = item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-",
            column = LedgerReportColumn.Date
        )
        RowColumnLinkContent(
            text = item.documentNumber.toString(),
            column = LedgerReportColumn.DocumentNumber,
            onClick = remember(browseNavController, item) {
                {
                    browseNavController.navigate(
                        Routes.DocumentView(item.documentId)
                    )
                }
            }
        )
        RowColumnTextContent(
            text = item.account,
            textAlign = TextAlign.Start,
            column = LedgerReportColumn.Account
        )
        // A blank detail shows "-". Description is shown as-is, even when empty.
        RowColumnTextContent(
            text = item.detail.ifBlank { "-" },
            textAlign = TextAlign.Start,
            column = LedgerReportColumn.Detail
        )
        RowColumnTextContent(
            text = item.description,
            textAlign = TextAlign.Start,
            column = LedgerReportColumn.Description
        )
        // A zero amount renders as an empty cell rather than a formatted zero.
        RowColumnTextContent(
            text = if (item.debtor == Decimal.ZERO) ""
            else formatCurrency(item.debtor),
            column = LedgerReportColumn.Debtor
        )
        RowColumnTextContent(
            text = if (item.creditor == Decimal.ZERO) ""
            else formatCurrency(item.creditor),
            column = LedgerReportColumn.Creditor
        )
        // The sign is dropped, so a negative balance displays like a positive one. The Diagnosis
        // column is the only other balance-related text in the row.
        RowColumnTextContent(
            text = formatCurrency(item.balance.decimalAbs()),
            column = LedgerReportColumn.Balance
        )
        RowColumnTextContent(
            text = item.diagnosis,
            column = LedgerReportColumn.Diagnosis
        )
        RowColumnTextContent(
            text = item.quantity.formatDecimal(),
            column = LedgerReportColumn.Count,
            centerAlign = true
        )
    }
}

@Composable
private fun RowScope.totalsRow(
    totalLabel: String,
    viewModel: DetailAccountReviewViewModel,
) {
    // Walks every column in enum order so the totals row lines up cell for cell with itemRow. Any
    // column not matched below, including newly added ones, gets an empty cell. Only Count is
    // centered, mirroring itemRow.
    LedgerReportColumn.entries.forEach { column ->
        RowColumnTextContent(
            text = when (column) {
                LedgerReportColumn.Description -> totalLabel
                LedgerReportColumn.Debtor -> formatCurrency(viewModel.totalDebtor.value)
                LedgerReportColumn.Creditor -> formatCurrency(viewModel.totalCreditor.value)
                // Uses the absolute value, like the per-row Balance cell, so the totals row
                // formats the balance the same way as the rows above it.
                LedgerReportColumn.Balance -> formatCurrency(viewModel.endingBalance.value.decimalAbs())
                LedgerReportColumn.Diagnosis -> viewModel.endingDiagnosis.value
                LedgerReportColumn.Count -> viewModel.totalQuantity.value.formatDecimal()
                else -> ""
            },
            column = column,
            centerAlign = column == LedgerReportColumn.Count
        )
    }
}
