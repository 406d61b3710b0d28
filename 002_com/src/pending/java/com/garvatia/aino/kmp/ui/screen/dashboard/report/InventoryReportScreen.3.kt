package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InventoryReportDisplayType
import com.garvatia.aino.data.model.InventoryReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportFilter
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel

// Callbacks for column filters, printing and sorting, and the compact filter menu
// that lays out the top filters and action buttons.

private fun onColumnFiltersUpdated(
    viewModel: InventoryReportViewModel,
    updated: Map<OrderColumn, SourceDetailFilterState>
) {
    // Every key must be an InventoryReportFilter, or the cast throws ClassCastException. Keys are
    // only cast, not changed, so no two entries can collide.
    viewModel.updateColumnFilters(updated.mapKeys { it.key as InventoryReportFilter }.toMutableMap())
}

private fun onPrintRequested(
    printType: MutableState<PrintType>,
    pageType: MutableState<PageType>,
    viewModel: InventoryReportViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<OrderColumn>
) {
    // The shared print and page states are updated first, but print() receives selectedPageType
    // directly rather than reading pageType back.
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(pageType = selectedPageType, selectedColumns = columns)
}

@Composable
private fun CompactFiltersMenu(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InventoryReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    reportSorts: List<InventoryReportOrderColumn>,
    currentSort: InventoryReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<InventoryReportDisplayType>
) {
    // The menu is open only while showCompactFilters is true, and dismissing it resets that flag.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = { showCompactFilters.value = false },
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        // The fixed 300dp width keeps the compact menu narrow whatever the screen width.
        Column(
            modifier = Modifier
                .padding(12.dp)
                .width(300.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // remember(viewModel) keeps the same callback objects across recompositions and
            // rebuilds them only when the view model changes.
            InventoryReportTopFilters(
                modifier = Modifier.fillMaxWidth(),
                filters = topFilters.value,
                displayType = displayType.value,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                onFiltersChanged = remember(viewModel) { viewModel::updateTopFilters },
                onDisplayTypeChanged = remember(viewModel) { viewModel::updateDisplayType }
            )
            // The sort callback casts its argument the same way, so only
            // InventoryReportOrderColumn values may be offered as sorts.
            InventoryReportActionButtons(
                isCompact = true,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                reportSorts = reportSorts,
                currentSort = currentSort,
                onSelectSort = remember(viewModel) {
                    { sort -> viewModel.updateOrderColumn(sort as InventoryReportOrderColumn) }
                }
            )
        }
    }
}
