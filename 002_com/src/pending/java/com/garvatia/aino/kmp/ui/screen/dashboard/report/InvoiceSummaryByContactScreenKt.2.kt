package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.InvoiceSummaryByContactItemResponse
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactField
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTableColumn
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import sh.calvin.reorderable.ReorderableCollectionItemScope

// One body row of the contacts table; the cells are drawn by invoiceSummaryRowContent.
@Composable
private fun ReorderableCollectionItemScope.invoiceSummaryRow(
    columns: List<InvoiceSummaryByContactTableColumn>,
    browseNavController: NavHostController,
    index: Int,
    item: InvoiceSummaryByContactItemResponse,
) {
    RowContent(false, false, false, null) {
        invoiceSummaryRowContent(columns, index, item, browseNavController, this)
    }
}

/**
 * Footer row of totals, one cell per column in the same order as the body rows so each total sits
 * under its column; an empty column list draws nothing.
 */
@Composable
private fun invoiceSummaryFooter(
    columns: List<InvoiceSummaryByContactTableColumn>,
    rowScope: RowScope,
    totalLabel: String,
    viewModel: InvoiceSummaryByContactViewModel,
) {

    columns.forEachIndexed { index , tableColumn ->
        val content = when(tableColumn.field){
            // The total label takes the Mobile column's cell, and any field without a total gets
            // an empty cell so later cells keep their positions.
            InvoiceSummaryByContactField.Mobile -> totalLabel
            InvoiceSummaryByContactField.InvoiceCount -> {
                // The count is plain text, not currency.
                viewModel.totalInvoiceCount.value.toString()
            }
            InvoiceSummaryByContactField.TotalAmount -> {
                viewModel.totalAmount.value.formatCurrency()
            }
            InvoiceSummaryByContactField.Paid -> {
                viewModel.totalPaid.value.formatCurrency()
            }
            InvoiceSummaryByContactField.Remaining -> {
                viewModel.totalRemaining.value.formatCurrency()
            }
            InvoiceSummaryByContactField.Discount -> {
                viewModel.totalDiscount.value.formatCurrency()
            }
            InvoiceSummaryByContactField.Profit -> {
                viewModel.totalProfit.value.formatCurrency()
            }
            else -> ""
        }
        // Only the final column gets isLast = true.
        rowScope.RowColumnTextContent(
            content = content,
            column = tableColumn,
            isLast = index == columns.lastIndex
        )
    }
}
