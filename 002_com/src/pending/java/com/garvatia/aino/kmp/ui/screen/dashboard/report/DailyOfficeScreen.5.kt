package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.JournalReportItemResponse
import com.garvatia.aino.data.model.JournalReportOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.JournalReportColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import com.garvatia.aino.utils.DateTimeFormat
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Top bar of the general journal screen; its actions are drawn by DailyOfficeAppBarActions.
@Composable
private fun DailyOfficeAppBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: JournalReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: JournalReportOrderColumn,
    topFilters: MutableState<Any?>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    popupMenuItems: List<Any?>,
    showMenu: MutableState<Boolean>
) {
    // Back calls navigateUp on the browse controller, returning to the previous screen in that
    // graph.
    AppBar(
        title = stringResource(TextKey.general_journal),
        hasBack = true,
        onBack = { browseNavController.navigateUp() },
        actions = {
            DailyOfficeAppBarActions(
                isCompactWidth = isCompactWidth,
                showCompactFilters = showCompactFilters,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                currentSort = currentSort,
                topFilters = topFilters,
                isExcelLoading = isExcelLoading,
                isPrintLoading = isPrintLoading,
                popupMenuItems = popupMenuItems,
                showMenu = showMenu
            )
        }
    )
}

// Stable key of a journal row in the table.
private fun dailyOfficeItemKey(it: JournalReportItemResponse): Any = it.transactionId

/**
 * Draws one table row per journal item, with cells in the same order as the JournalReportColumn
 * header. The reorderable item scope is the receiver.
 */
@Composable
private fun ReorderableCollectionItemScope.DailyOfficeRow(
    browseNavController: NavHostController,
    index: Int,
    item: JournalReportItemResponse
) {
    RowContent(isHeader = false) {
        // The order number comes from the row's position in the current list, not from the item,
        // so it changes with sorting; index 0 shows "1".
        RowColumnTextContent(
            text = (index + 1).toString(),
            column = JournalReportColumn.Order
        )
        // A missing date shows "-" instead of a formatted YYYY_MM_DD value.
        RowColumnTextContent(
            text = item.date?.let { getDateFormatCompose(it, DateTimeFormat.YYYY_MM_DD) } ?: "-",
            column = JournalReportColumn.Date
        )
        // The document number opens the document view.
        RowColumnLinkContent(
            text = item.documentNumber.toString(),
            onClick = { browseNavController.navigate(Routes.DocumentView(item.documentId)) },
            column = JournalReportColumn.DocumentNumber
        )
        // The text columns (account, detail, description) align to the start, and the other cells
        // keep the default alignment.
        RowColumnTextContent(
            text = item.account,
            textAlign = TextAlign.Start,
            column = JournalReportColumn.Account
        )
        // A blank detail shows "-", while account and description are shown as they are, even when
        // empty.
        RowColumnTextContent(
            text = item.detail.ifBlank { "-" },
            textAlign = TextAlign.Start,
            column = JournalReportColumn.Detail
        )
        RowColumnTextContent(
            text = item.description,
            textAlign = TextAlign.Start,
            column = JournalReportColumn.Description
        )
        // Zero amounts are left empty.
        RowColumnTextContent(
            text = if (item.debtor == Decimal.ZERO) "" else formatCurrency(item.debtor),
            column = JournalReportColumn.Debtor
        )
        // Only the final cell passes isLast = true, so if the columns are reordered, the flag must
        // move to whichever cell ends the row.
        RowColumnTextContent(
            text = if (item.creditor == Decimal.ZERO) "" else formatCurrency(item.creditor),
            column = JournalReportColumn.Creditor,
            isLast = true
        )
    }
}
