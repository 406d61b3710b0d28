package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceTradeReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeFilterOption
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeTopFilterState

// Handlers for column filters and printing, and the composable filter dropdown
// that lays out the top filters and action buttons.
@Composable
private fun InvoiceTradeFilterDropdown(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<OrderColumn>,
    currentSort: InvoiceTradeReportOrderColumn?,
    topFilters: MutableState<InvoiceTradeTopFilterState>
) {
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = { showCompactFilters.value = false },
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .width(300.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            InvoiceTradeTopFilters(
                modifier = Modifier.fillMaxWidth(),
                state = topFilters.value,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                onFilterChange = viewModel::updateFilter
            )

            InvoiceTradeActionButtons(
                showFilter = true,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                sortOptions = sortOptions,
                currentSort = currentSort,
                onSortSelected = { viewModel.updateOrderColumn(it as InvoiceTradeReportOrderColumn) }
            )
        }
    }
}

private fun onColumnFiltersUpdated(
    viewModel: InvoiceTradeReportViewModel,
    updated: Map<Filter, FilterMutableItem>
) {
    // Every key must be an InvoiceTradeFilterOption or the cast throws. Entries are re-keyed by
    // field, so if two filters share a field, only the later entry survives.
    val columnFilters = updated.entries.associate { (filter, itemFilter) ->
        (filter as InvoiceTradeFilterOption).field to itemFilter
    }
    viewModel.updateColumnFilters(columnFilters)
}

private fun onPrintRequested(
    printType: MutableState<PrintType>,
    pageType: MutableState<PageType?>,
    viewModel: InvoiceTradeReportViewModel,
    type: PrintType,
    selectedPageType: PageType,
    selectedColumns: List<OrderColumn>
) {
    // Only the page type and columns reach the view model. The print type lives only in this
    // state.
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, selectedColumns)
}
