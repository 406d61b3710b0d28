package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel

// Compact filter panel: top filters plus the action buttons, stacked in a fixed-width column.
@Composable
private fun ColumnScope.ProductTradeReportFilterColumn(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<OrderColumn>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ProductTradeReportDisplayType>,
) {
    Column(
        modifier = Modifier.padding(12.dp).width(300.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Reading .value here makes the panel recompose when the filters or display type change.
        // Edits go through the view model callbacks, not by writing these states directly.
        ProductTradeTopFilters(
            modifier = Modifier.fillMaxWidth(),
            topFilters = topFilters.value,
            displayType = displayType.value,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            onApplyFilters = viewModel::applyFilters,
            onResetFilters = viewModel::resetFilters,
        )

        // Sort changes go to the view model.
        ProductTradeActionButtons(
            isCompact = true,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            sortOptions = sortOptions,
            currentSort = currentSort,
            onSortSelected = { column ->
                viewModel.updateOrderColumn(column)
            },
        )
    }
}

/**
 * Shows the compact filter panel in a popup while showCompactFilters is true. Only dismissal
 * clears the flag here; opening it is left to whoever owns that state.
 */
@Composable
private fun ProductTradeReportDropdownMenu(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<OrderColumn>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ProductTradeReportDisplayType>,
) {
    // Tapping outside or pressing back writes false to the shared state, so the caller's flag and
    // the menu's visibility stay in step.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = { showCompactFilters.value = false },
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // This ColumnScope extension can only be called here because the dropdown's content lambda
        // supplies a ColumnScope receiver.
        ProductTradeReportFilterColumn(
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            viewModel = viewModel,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            sortOptions = sortOptions,
            currentSort = currentSort,
            topFilters = topFilters,
            displayType = displayType,
        )
    }
}
