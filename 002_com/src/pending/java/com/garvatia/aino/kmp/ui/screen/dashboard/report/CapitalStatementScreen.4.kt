package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CapitalStatementReportItemResponse
import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel
import com.garvatia.aino.utils.DateTimeFormat
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * The caller owns the filter, sort, menu and export-loading state; it is passed as MutableState so
 * the app bar actions can toggle it.
 */
@Composable
private fun capitalStatementAppBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: CapitalStatementReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: CapitalStatementReportOrderColumn,
    topFilters: MutableState<Any?>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    popupMenuItems: List<Any?>,
    showMenu: MutableState<Boolean>,
) {
    // The back callback is remembered per nav controller, so AppBar keeps the same lambda across
    // recompositions.
    AppBar(
        title = stringResource(TextKey.statement_of_capital),
        showBackButton = true,
        onBackClick = remember(browseNavController) { { browseNavController.navigateUp() } },
        actions = {
            capitalStatementAppBarActions(
                isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, currentSort, topFilters, isExcelLoading, isPrintLoading, popupMenuItems, showMenu,
            )
        },
    )
}

// Table rows are keyed by their transaction.
private fun capitalStatementItemKey(item: CapitalStatementReportItemResponse): Any = item.transactionId

/**
 * One table row, drawn in a reorderable item scope. Tapping the person opens that contact's view.
 */
@Composable
private fun ReorderableCollectionItemScope.capitalStatementRow(
    browseNavController: NavHostController,
    index: Int,
    item: CapitalStatementReportItemResponse,
) {
    RowContent(isHeader = false) {
        // The row number is one-based and comes from the list position, not the item, so index 0
        // shows "1" and numbers shift when rows reorder.
        RowColumnTextContent(
            text = (index + 1).toString(),
            column = CapitalStatementReportColumn.Order,
        )
        // Rows without a date show "-" instead of an empty cell.
        RowColumnTextContent(
            text = item.date?.let { getDateFormatCompose(it, DateTimeFormat.YYYY_MM_DD) } ?: "-",
            column = CapitalStatementReportColumn.Date,
        )
        // Accounting code padded to six digits, followed by the person
        RowColumnLinkContent(
            text = item.accountingCode.toString().padStart(6, '0') + " - " + item.person,
            onClick = remember(browseNavController, item) {
                { browseNavController.navigate(Routes.ContactView(item.contactId)) }
            },
            column = CapitalStatementReportColumn.Person,
        )
        RowColumnTextContent(
            text = item.description,
            column = CapitalStatementReportColumn.Description,
        )
        // Negative amounts use the error color so they stand out; zero and positive amounts use
        // onSurface.
        RowColumnTextContent(
            text = formatCurrency(item.amount),
            color = if (item.amount < Decimal.ZERO) {
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            column = CapitalStatementReportColumn.Amount,
            isNumeric = true,
        )
    }
}
