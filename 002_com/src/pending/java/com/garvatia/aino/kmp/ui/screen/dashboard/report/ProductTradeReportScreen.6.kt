package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductTradeReportItemResponse
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeReportField
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeTableColumn
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel
import com.garvatia.aino.utils.formatDecimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
internal fun ProductTradeReportAppBar(
    title: String,
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<OrderColumn>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<*>,
    displayType: MutableState<ReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    downloadItems: List<Any>,
    showDownloadMenu: MutableState<Boolean>
) {
    AppBar(
        title = title,
        showBackButton = true,
        onBackClick = { browseNavController.navigateUp() },
        actions = {
            appBarActions(
                isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel,
                showFilterSheet, showSort, sortOptions, currentSort, topFilters, displayType,
                isExcelLoading, isPrintLoading, downloadItems, showDownloadMenu
            )
        }
    )
}

@Composable
private fun RowScope.ProductTradeReportTotalRow(
    columns: List<ProductTradeTableColumn>,
    totalLabel: String,
    viewModel: ProductTradeReportViewModel
) {
    columns.forEach { column ->
        val value = when (column.field) {
            // The total label sits in the TradeQuantity column, and only the trade and return
            // amounts are summed. Other columns get "" so the row keeps the header's cell count.
            ProductTradeReportField.TradeQuantity -> totalLabel
            ProductTradeReportField.TradeAmount -> viewModel.totalTradeAmount.value.formatCurrency()
            ProductTradeReportField.ReturnAmount -> viewModel.totalReturnAmount.value.formatCurrency()
            else -> ""
        }
        RowColumnTextContent(
            text = value,
            column = column,
            isLastColumn = column == columns.last()
        )
    }
}

@Composable
private fun RowScope.ProductTradeReportHeaderRow(
    columns: List<ProductTradeTableColumn>
) {
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            column = column,
            isLastColumn = index == columns.lastIndex
        )
    }
}

@Composable
private fun ReorderableCollectionItemScope.ProductTradeReportReorderableItem(
    browseNavController: NavHostController,
    columns: List<ProductTradeTableColumn>,
    index: Int,
    item: ProductTradeReportItemResponse
) {
    // Cells are emitted in this fixed order. columns is only searched by field, so reordering the
    // list does not reorder these cells.
    RowContent(
        isDragging = false
    ) {
        RowColumnTextContent(
            text = (index + 1).toString(),
            column = productTradeReportColumn(columns, ProductTradeReportField.RowNumber)
        )
        RowColumnLinkContent(
            text = item.code.toString().padStart(6, '0'),
            onClick = { browseNavController.navigate(Routes.ProductView(item.productId)) },
            column = productTradeReportColumn(columns, ProductTradeReportField.Code)
        )
        RowColumnTextContent(
            text = item.category,
            column = productTradeReportColumn(columns, ProductTradeReportField.Category)
        )
        RowColumnLinkContent(
            text = item.name,
            onClick = { browseNavController.navigate(Routes.ProductView(item.productId)) },
            column = productTradeReportColumn(columns, ProductTradeReportField.Name)
        )
        RowColumnTextContent(
            text = item.productCode,
            column = productTradeReportColumn(columns, ProductTradeReportField.ProductCode)
        )
        RowColumnTextContent(
            text = item.unit,
            column = productTradeReportColumn(columns, ProductTradeReportField.Unit)
        )
        RowColumnTextContent(
            text = formatDecimal(item.tradeQuantity),
            column = productTradeReportColumn(columns, ProductTradeReportField.TradeQuantity)
        )
        RowColumnTextContent(
            text = item.tradeAmount.formatCurrency(),
            column = productTradeReportColumn(columns, ProductTradeReportField.TradeAmount)
        )
        RowColumnTextContent(
            text = formatDecimal(item.returnQuantity),
            column = productTradeReportColumn(columns, ProductTradeReportField.ReturnQuantity)
        )
        RowColumnTextContent(
            text = item.returnAmount.formatCurrency(),
            column = productTradeReportColumn(columns, ProductTradeReportField.ReturnAmount)
        )
        RowColumnTextContent(
            text = item.averagePrice.formatCurrency(),
            column = productTradeReportColumn(columns, ProductTradeReportField.AveragePrice),
            isLastColumn = true
        )
    }
}

private fun onOrderColumnSelected(
    viewModel: ProductTradeReportViewModel,
    orderColumn: OrderColumn
) {
    // Callers must pass a ProductTradeReportOrderColumn; any other OrderColumn makes this cast
    // throw ClassCastException.
    viewModel.updateOrderColumn(orderColumn as ProductTradeReportOrderColumn)
}

// Stable key for the table rows.
private fun itemKey(item: ProductTradeReportItemResponse): Any = item.productId
