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
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerSelectionState

/**
 * Only Account, Detail and Description count as text columns; every other column returns false.
 */
fun LedgerReportColumn.isLedgerTextColumn(): Boolean =
    this == LedgerReportColumn.Account || this == LedgerReportColumn.Detail || this == LedgerReportColumn.Description

// Re-keys the updated column filters as LedgerReportFilter before handing them to the view model.
private fun updateLedgerColumnFilters(viewModel: LedgerReportViewModel, updated: Map<*, String>) {
    // Every key must be a LedgerReportFilter, or the cast throws ClassCastException. The result is
    // copied into a new mutable map.
    viewModel.updateColumnFilters(updated.mapKeys { it.key as LedgerReportFilter }.toMutableMap())
}

// Remembers the chosen print and page type, then starts printing with the selected columns.
private fun printLedger(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    viewModel: LedgerReportViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<LedgerReportColumn>,
) {
    // The same selectedPageType is both stored and passed to print, so the remembered page type
    // always matches what gets printed.
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, columns)
}

/**
 * Compact dropdown that stacks the top filters above the action buttons.
 */
@Composable
private fun LedgerFilterMenu(
    showCompactFilters: MutableState<Boolean>,
    topFilters: SourceDetailFilterState,
    selection: LedgerSelectionState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    onSortChange: (LedgerReportOrderColumn) -> Unit,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
) {
    // Visibility follows showCompactFilters; dismissing the menu clears it so the menu closes.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = { showCompactFilters.value = false },
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .width(320.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            LedgerTopFilters(
                modifier = Modifier.fillMaxWidth(),
                topFilters = topFilters,
                selection = selection,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
            )
            // Always compact here, since these buttons sit inside the dropdown.
            LedgerActionButtons(
                showCompact = true,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                currentSort = currentSort,
                onSortChange = onSortChange,
            )
        }
    }
}
