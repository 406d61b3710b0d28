package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.InvoiceTradeReportItemResponse
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeReportField
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeTableColumn
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.utils.formatDecimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Draws one item row of the report table.
@Composable
private fun InvoiceTradeReportRow(
    columns: List<InvoiceTradeTableColumn>,
    browseNavController: NavHostController,
    reorderableCollectionItemScope: ReorderableCollectionItemScope,
    index: Int,
    item: InvoiceTradeReportItemResponse
) {
    // Item rows are always drawn unselected.
    RowContent(isSelected = false) {
        InvoiceTradeReportRowContent(columns, index, item, browseNavController, this)
    }
}

// Draws the totals row under the report table.
@Composable
private fun InvoiceTradeReportTotalRow(
    columns: List<InvoiceTradeTableColumn>,
    totalLabel: String,
    viewModel: InvoiceTradeReportViewModel,
    rowScope: RowScope
) {
    for (column in columns) {
        // Fields without a total get an empty cell, so the totals row keeps one cell per column
        // and stays aligned with the item rows.
        val cellText = when (column.field) {
            InvoiceTradeReportField.Person -> totalLabel
            // Quantity is a count, so it uses decimal formatting rather than currency.
            InvoiceTradeReportField.Quantity -> viewModel.totalQuantity.value.formatDecimal()
            InvoiceTradeReportField.Amount -> viewModel.totalAmount.value.formatCurrency()
            InvoiceTradeReportField.Discount -> viewModel.totalDiscount.value.formatCurrency()
            InvoiceTradeReportField.Tax -> viewModel.totalTax.value.formatCurrency()
            InvoiceTradeReportField.TotalAmount -> viewModel.totalFinalAmount.value.formatCurrency()
            InvoiceTradeReportField.Checkout -> viewModel.totalCheckout.value.formatCurrency()
            InvoiceTradeReportField.Remaining -> viewModel.totalRemaining.value.formatCurrency()
            else -> ""
        }
        // isLastColumn compares by equality with columns.last(), so any column equal to the final
        // one is also flagged last. An empty list never reaches this call, since the loop body
        // doesn't run.
        rowScope.RowColumnTextContent(
            text = cellText,
            column = column,
            isLastColumn = column == columns.last(),
        )
    }
}
