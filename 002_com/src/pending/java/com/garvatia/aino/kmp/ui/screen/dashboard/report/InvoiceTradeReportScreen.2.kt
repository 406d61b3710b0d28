package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceTradeReportOrderColumn
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeSortOption
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeTopFilterState

/**
 * Every change emits a full copy of the current filter state rather than a single field, so the
 * caller replaces its state wholesale. Clearing the project sets the name to an empty string, not
 * null.
 */
@Composable
private fun InvoiceTradeTopFilters(
    modifier: Modifier,
    filters: InvoiceTradeTopFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (InvoiceTradeTopFilterState) -> Unit
) {
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = filters.startDate,
        endDate = filters.endDate,
        projectId = filters.projectId,
        projectName = filters.projectName,
        onDateChange = { start, end ->
            onFiltersChange(filters.copy(startDate = start, endDate = end))
        },
        onProjectSelect = { id, label ->
            onFiltersChange(filters.copy(projectId = id, projectName = label))
        },
        onProjectClear = {
            onFiltersChange(filters.copy(projectId = null, projectName = ""))
        },
        showProjectFilter = true
    ) {
        InvoiceTradeTopFiltersContent(filters, modifier, onFiltersChange)
    }
}

/**
 * Only the table view is offered and the view-change callback does nothing. Each sort option is
 * cast to TableSort, so an option that is not one throws ClassCastException.
 */
@Composable
private fun InvoiceTradeActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceTradeSortOption>,
    currentSort: InvoiceTradeReportOrderColumn,
    onSortChange: (OrderColumn) -> Unit
) = ViewTabActionButtons(
    dropdownMenu,
    ViewTabActionConfig(
        showFilters,
        showSort,
        sortOptions.map { it as TableSort }.toMutableList(),
        currentSort,
        ListViewType.TABLE,
        onSortChange,
        {},
        mutableListOf(ListViewType.TABLE)
    )
)

@Composable
private fun InvoiceTradeReportType.title(): String {
    // The when has no else branch, so adding a report type fails to compile until it gets a title
    // here and in permission().
    val key = when (this) {
        InvoiceTradeReportType.SALES -> TextKey.sales_by_invoice
        InvoiceTradeReportType.PURCHASES -> TextKey.purchases_by_invoice
    }
    return stringResource(key)
}

private fun InvoiceTradeReportType.permission(): String = when (this) {
    InvoiceTradeReportType.SALES -> "reports.sales_by_invoice"
    InvoiceTradeReportType.PURCHASES -> "reports.purchases_by_invoice"
}

@Composable
private fun InvoiceType.title(): String = when (this) {
    InvoiceType.SALE -> stringResource(TextKey.sales_invoice)
    InvoiceType.RETURN_FROM_SALE -> stringResource(TextKey.sales_return_invoice)
    InvoiceType.PURCHASE -> stringResource(TextKey.purchase_invoice)
    InvoiceType.RETURN_FROM_PURCHASE -> stringResource(TextKey.purchase_return_invoice)
    else -> name
}
