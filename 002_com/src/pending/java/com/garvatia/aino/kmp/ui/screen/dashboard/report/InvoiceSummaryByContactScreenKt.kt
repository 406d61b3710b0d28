package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterType
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactField
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactFilterOption
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTableColumn
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel

// Column lookup, filter and print callbacks, and the compact filter menu of the
// invoice summary by contact screen.
@Composable
fun InvoiceSummaryByContactScreen(
    viewModel: InvoiceSummaryByContactViewModel,
    businessValue: BusinessValue,
    columns: List<InvoiceSummaryByContactTableColumn>
) {
    val printType = remember { mutableStateOf(PrintType.None) }
    val pageType = remember { mutableStateOf(PageType.Description) }
    // Enum entries are a fixed list, so they are built once per composition.
    val sortOptions = remember { InvoiceSummaryByContactOrderColumn.entries }
    // This is read from the view model on every recomposition rather than remembered, so the menu
    // shows the view model's current order column.
    val currentSort = viewModel.orderColumn
    val showCompactFilters = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    val showFilterSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    var topFilters by remember {
        mutableStateOf(SourceDetailFilterState(filterType = SourceDetailFilterType.Custom, dateRange = null))
    }
    var invoiceType by remember { mutableStateOf(InvoiceSummaryByContactTypeFilter.All) }
    
    fun column(field: InvoiceSummaryByContactField): InvoiceSummaryByContactTableColumn {
        // Every field looked up here must have a column in columns, or first throws
        // NoSuchElementException. If several columns share a field, the first one in list order is
        // used.
        return columns.first { it.field == field }
    }
    
    fun applyColumnFilters(updated: Map<Filter, FilterMutableItem>) {
        // Every key must be an InvoiceSummaryByContactFilterOption, or the cast throws
        // ClassCastException. Keys that resolve to the same field collapse into one entry, and the
        // later one in iteration order wins. An empty map is passed on as an empty map.
        val map = updated.entries.associate { (k, v) -> (k as InvoiceSummaryByContactFilterOption).field to v }
        viewModel.updateColumnFilters(map)
    }
    
    // The print type is kept only in local state. The view model receives just the page and the
    // columns.
    fun triggerPrint(type: PrintType, page: PageType, cols: List<InvoiceSummaryByContactTableColumn>) {
        printType.value = type
        pageType.value = page
        viewModel.print(page, cols)
    }
    
    @Composable
    fun filterMenuContent() {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .width(300.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            InvoiceSummaryTopFilters(
                modifier = Modifier.fillMaxWidth(),
                filterState = topFilters,
                invoiceType = invoiceType,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                onFiltersChange = viewModel::onTopFiltersChange,
                onInvoiceTypeChanged = viewModel::onInvoiceTypeChange,
            )
            
            InvoiceSummaryActionButtons(
                isCompact = true,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                sortOptions = sortOptions,
                currentSort = currentSort,
                onSortChange = viewModel::onSortChange,
            )
        }
    }
    
    // Dropdown that holds the top filters and action buttons on compact layouts
    @Composable
    fun compactFilterMenu() {
        com.garvatia.aino.kmp.ui.component.IosDropdownMenu(
            expanded = showCompactFilters.value,
            onDismiss = { showCompactFilters.value = false },
            containerColor = androidx.compose.material3.MaterialTheme.colorScheme.surface,
        ) {
            filterMenuContent()
        }
    }
}
