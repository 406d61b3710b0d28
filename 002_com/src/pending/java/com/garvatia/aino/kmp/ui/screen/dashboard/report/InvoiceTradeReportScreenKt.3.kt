package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceTradeReportItemRequest
import com.garvatia.aino.data.model.InvoiceTradeReportItemResponse
import com.garvatia.aino.data.model.InvoiceTradeReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeReportField
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeTableColumn
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.formatDecimal

/**
 * Top app bar of the invoice trade report with a back action and the report actions.
 */
@Composable
private fun invoiceTradeReportTopBar(title: String, browseNavController: NavHostController, isCompactWidth: Boolean, showCompactFilters: MutableState<Boolean>, datePickerExpanded: MutableState<Boolean>, businessValue: BusinessValue, viewModel: InvoiceTradeReportViewModel, showFilterSheet: MutableState<Boolean>, showSort: MutableState<Boolean>, sortOptions: List<InvoiceTradeReportOrderColumn>, currentSort: InvoiceTradeReportOrderColumn, topFilters: MutableState<InvoiceTradeReportItemRequest>, isExcelLoading: MutableState<Boolean>, isPrintLoading: MutableState<Boolean>, popupMenuItems: List<Int>, showMenu: MutableState<Boolean>) {
    // Remembered per controller so the back lambda is not rebuilt on every recomposition.
    AppBar(
        title = title,
        showBackButton = true,
        onBackClick = remember(browseNavController) { { browseNavController.navigateUp() } },
        actionsContent = {
            invoiceTradeReportActions(
                isCompactWidth,
                showCompactFilters,
                datePickerExpanded,
                businessValue,
                viewModel,
                showFilterSheet,
                showSort,
                sortOptions,
                currentSort,
                topFilters,
                isExcelLoading,
                isPrintLoading,
                popupMenuItems,
                showMenu
            )
        }
    )
}

private fun onOrderColumnSelected(viewModel: InvoiceTradeReportViewModel, orderColumn: OrderColumn) {
    // The cast throws ClassCastException for any OrderColumn that is not an
    // InvoiceTradeReportOrderColumn, so only this report's sort options may be passed in.
    viewModel.updateOrderColumn(orderColumn as InvoiceTradeReportOrderColumn)
}

private fun invoiceIdKey(response: InvoiceTradeReportItemResponse) = response.invoiceId

@Composable
private fun RowScope.headerColumns(columns: List<InvoiceTradeTableColumn>) {
    // Only the final header cell gets isLast, so the header and row cells end on the same column.
    columns.forEachIndexed { index, col ->
        HeaderColumnContent(col = col, isLast = index == columns.lastIndex)
    }
}

/**
 * Cells of one report row, one per visible column; number and person cells link to their detail screens.
 */
@Composable
private fun RowScope.rowCells(columns: List<InvoiceTradeTableColumn>, index: Int, item: InvoiceTradeReportItemResponse, browseNavController: NavHostController) {
    columns.forEach { col ->
        val isLast = col == columns.last()
        when (col.field) {
            // The row number is 1-based: index 0 shows "1".
            InvoiceTradeReportField.RowNumber -> RowColumnTextContent(text = (index + 1).toString(), col = col, isLast = isLast)
            InvoiceTradeReportField.Type -> RowColumnTextContent(text = item.type.title(), col = col, isLast = isLast)
            // A missing date shows "-" instead of an empty cell.
            InvoiceTradeReportField.Date -> RowColumnTextContent(text = item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-", col = col, isLast = isLast)
            InvoiceTradeReportField.Number -> RowColumnLinkContent(
                text = item.number.toString(),
                col = col,
                isLast = isLast,
                onClick = remember(browseNavController, item) { { browseNavController.navigate(Routes.InvoiceView(item.invoiceId)) } }
            )
            InvoiceTradeReportField.Reference -> RowColumnTextContent(text = item.reference, col = col, isLast = isLast)
            // The person links to the contact screen only when contactId is present; otherwise the
            // same text is shown without a link.
            InvoiceTradeReportField.Person -> item.contactId?.let { contactId ->
                RowColumnLinkContent(
                    text = item.person,
                    col = col,
                    isLast = isLast,
                    onClick = remember(browseNavController, contactId) { { browseNavController.navigate(Routes.ContactView(contactId)) } }
                )
            } ?: RowColumnTextContent(text = item.person, col = col, isLast = isLast)
            InvoiceTradeReportField.Quantity -> RowColumnTextContent(text = item.quantity.formatDecimal(), col = col, isLast = isLast)
            InvoiceTradeReportField.Unit -> RowColumnTextContent(text = item.unit, col = col, isLast = isLast)
            InvoiceTradeReportField.UnitPrice -> RowColumnTextContent(text = item.unitPrice.formatCurrency(), col = col, isLast = isLast)
            InvoiceTradeReportField.Amount -> RowColumnTextContent(text = item.amount.formatCurrency(), col = col, isLast = isLast)
            InvoiceTradeReportField.Discount -> RowColumnTextContent(text = item.discount.formatCurrency(), col = col, isLast = isLast)
            InvoiceTradeReportField.Tax -> RowColumnTextContent(text = item.tax.formatCurrency(), col = col, isLast = isLast)
            InvoiceTradeReportField.TotalAmount -> RowColumnTextContent(text = item.totalAmount.formatCurrency(), col = col, isLast = isLast)
            InvoiceTradeReportField.Checkout -> RowColumnTextContent(text = item.checkout.formatCurrency(), col = col, isLast = isLast)
            InvoiceTradeReportField.Remaining -> RowColumnTextContent(text = item.remaining.formatCurrency(), col = col, isLast = isLast)
            // This field draws no cell, so a row has one cell fewer than the columns list when
            // such a column is present.
            InvoiceTradeReportField.OrderColumn -> Unit
        }
    }
}
