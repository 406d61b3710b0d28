package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeFilterOption
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeReportField
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeTableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel

// Title and permission helpers for the report types and display types,
// plus small state readers and callbacks used by the screen.

@Composable
private fun ProductTradeReportDisplayType.title(): String {
    // This when has no else branch, so a new display type needs a title here before it compiles.
    return when (this) {
        ProductTradeReportDisplayType.ALL -> stringResource(TextKey.all)
        ProductTradeReportDisplayType.PRODUCTS -> stringResource(TextKey.product)
        ProductTradeReportDisplayType.SERVICES -> stringResource(TextKey.service)
    }
}

@Composable
private fun ProductTradeReportType.title(): String {
    return when (this) {
        ProductTradeReportType.SALES -> stringResource(TextKey.sales_by_product)
        ProductTradeReportType.PURCHASES -> stringResource(TextKey.purchases_by_product)
    }
}

private fun ProductTradeReportType.permission(): String {
    // Each report type maps to its own permission key. A new type must add its key here, or the
    // code will not compile.
    return when (this) {
        ProductTradeReportType.SALES -> "reports.sales_by_product"
        ProductTradeReportType.PURCHASES -> "reports.purchases_by_product"
    }
}
private fun readTopFilters(topFilters: MutableState<SourceDetailFilterState>): SourceDetailFilterState {
    return topFilters.value
}

private fun readDisplayType(displayType: MutableState<ProductTradeReportDisplayType>): ProductTradeReportDisplayType {
    return displayType.value
}

private fun findColumn(columns: List<ProductTradeTableColumn>, field: ProductTradeReportField): ProductTradeTableColumn {
    // Throws NoSuchElementException when no column has the field, so every field asked for must be
    // among the columns.
    return columns.first { it.field == field }
}

private fun onColumnFiltersUpdated(viewModel: ProductTradeReportViewModel, updated: Map<Filter, FilterMutableItem<*>>) {
    val destination = mutableMapOf<ProductTradeReportField, FilterMutableItem<*>>()

    // Every key must be a ProductTradeFilterOption, or the cast throws ClassCastException. If two
    // keys share a field, the later entry wins.
    updated.entries.forEach { (filter, value) ->
        destination[(filter as ProductTradeFilterOption).field] = value
    }

    viewModel.updateColumnFilters(destination)
}

/**
 * Both states are set before the view model prints, so they already hold this request's type and
 * page while printing runs.
 */
private fun onPrintRequested(printType: MutableState<PrintType>, pageType: MutableState<PageType?>, viewModel: ProductTradeReportViewModel, type: PrintType, selectedPageType: PageType, selectedColumns: List<ProductTradeTableColumn>) {
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, selectedColumns)
}

private fun onOrderColumnSelected(viewModel: ProductTradeReportViewModel, column: OrderColumn) {
    // Only ProductTradeReportOrderColumn is accepted here. Any other OrderColumn throws
    // ClassCastException.
    viewModel.updateOrderColumn(column as ProductTradeReportOrderColumn)
}
