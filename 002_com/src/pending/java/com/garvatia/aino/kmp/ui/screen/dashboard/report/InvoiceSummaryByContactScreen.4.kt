package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceSummaryByContactItemResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactField
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTableColumn
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat

// App bar of the report screen: navigates up on the navigation icon and shows the report actions.
@Composable
private fun InvoiceSummaryByContactAppBar(
    title: String,
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceSummaryByContactViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<OrderColumn>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    topFilters: MutableState<*>,
    invoiceType: MutableState<*>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    popupMenuItems: List<*>,
    showMenu: MutableState<Boolean>,
) {
    // The navigate-up lambda is remembered per controller. It is only rebuilt when the controller
    // changes, not on every recomposition.
    AppBar(
        title = title,
        isShowNavigationIcon = true,
        onNavigationIconClicked = remember(browseNavController) { { browseNavController.navigateUp() } },
        actions = {
            InvoiceSummaryByContactAppBarActions(
                isCompactWidth = isCompactWidth,
                showCompactFilters = showCompactFilters,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                sortOptions = sortOptions,
                currentSort = currentSort,
                topFilters = topFilters,
                invoiceType = invoiceType,
                isExcelLoading = isExcelLoading,
                isPrintLoading = isPrintLoading,
                popupMenuItems = popupMenuItems,
                showMenu = showMenu,
            )
        },
    )
}

// Table rows are keyed by the contact.
private fun invoiceSummaryByContactItemKey(item: InvoiceSummaryByContactItemResponse): Any = item.contactId

/**
 * Draws one header cell per column, in the order of the given list.
 */
@Composable
private fun RowScope.InvoiceSummaryByContactTableHeader(
    columns: List<InvoiceSummaryByContactTableColumn>,
) {
    // Only the last header column is drawn as the decor column.
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            column = column,
            isDecor = index == columns.lastIndex,
        )
    }
}

/**
 * Renders one table row by walking the same column list as the header. This keeps cells aligned
 * with their headers in both order and count.
 */
@Composable
private fun RowScope.InvoiceSummaryByContactTableRow(
    item: InvoiceSummaryByContactItemResponse,
    rowIndex: Int,
    columns: List<InvoiceSummaryByContactTableColumn>,
    browseNavController: NavHostController,
) {
    // isLast marks the final entry of the column list, whichever field it holds.
    columns.forEachIndexed { index, column ->
        val isLast = index == columns.lastIndex

        // The when covers every field of the enum, so adding a field requires a branch here before
        // this compiles.
        when (column.field) {
            // Row numbers are 1-based: rowIndex 0 displays as "1".
            InvoiceSummaryByContactField.RowNumber ->
                RowColumnTextContent(
                    value = (rowIndex + 1).toString(),
                    border = column,
                    isLastColumn = isLast
                )

            // Codes are zero-padded to six digits, so 42 shows as "000042". Longer codes are kept
            // whole, since padStart never truncates. The click lambda is remembered per item and
            // controller, so a new item gets a new target.
            InvoiceSummaryByContactField.Code ->
                RowColumnLinkContent(
                    value = item.code.toString().padStart(6, '0'),
                    border = column,
                    isLastColumn = isLast,
                    onLinkClick = remember(browseNavController, item) {
                        { browseNavController.navigate(Routes.ContactView(item.contactId)) }
                    },
                )

            InvoiceSummaryByContactField.Category ->
                RowColumnTextContent(
                    value = item.category,
                    border = column,
                    isLastColumn = isLast
                )

            // The name links to the same contact view as the code, so either cell opens the
            // contact.
            InvoiceSummaryByContactField.Name ->
                RowColumnLinkContent(
                    value = item.name,
                    border = column,
                    isLastColumn = isLast,
                    onLinkClick = remember(browseNavController, item) {
                        { browseNavController.navigate(Routes.ContactView(item.contactId)) }
                    },
                )

            InvoiceSummaryByContactField.Mobile ->
                RowColumnTextContent(
                    value = item.mobile,
                    border = column,
                    isLastColumn = isLast
                )

            // Invoice count is a plain integer string, not formatted as currency.
            InvoiceSummaryByContactField.InvoiceCount ->
                RowColumnTextContent(
                    value = item.invoiceCount.toString(),
                    border = column,
                    isLastColumn = isLast
                )

            // A contact with no first invoice shows "-" instead of a date.
            InvoiceSummaryByContactField.FirstInvoice ->
                RowColumnTextContent(
                    value = item.firstInvoice?.let {
                        getDateFormatCompose(it, DateTimeFormat.YYYY_MM_DD)
                    } ?: "-",
                    border = column,
                    isLastColumn = isLast
                )

            // A missing last invoice date also falls back to "-".
            InvoiceSummaryByContactField.LastInvoice ->
                RowColumnTextContent(
                    value = item.lastInvoice?.let {
                        getDateFormatCompose(it, DateTimeFormat.YYYY_MM_DD)
                    } ?: "-",
                    border = column,
                    isLastColumn = isLast
                )

            // All money columns from here on go through formatCurrency so they share one display
            // format.
            InvoiceSummaryByContactField.TotalAmount ->
                RowColumnTextContent(
                    value = formatCurrency(item.totalAmount),
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Paid ->
                RowColumnTextContent(
                    value = formatCurrency(item.paid),
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Remaining ->
                RowColumnTextContent(
                    value = formatCurrency(item.remaining),
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Discount ->
                RowColumnTextContent(
                    value = formatCurrency(item.discount),
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Profit ->
                RowColumnTextContent(
                    value = formatCurrency(item.profit),
                    border = column,
                    isLastColumn = isLast
                )

            // The order column has no cell in the table.
            InvoiceSummaryByContactField.OrderColumn -> {}
        }
    }
}
