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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.JournalReportOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.JournalReportFilter
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel

// Column filter keys arrive untyped and are cast to JournalReportFilter before being handed to the view model.
private fun applyColumnFilters(viewModel: JournalReportViewModel, updated: Map<*, SelectFilter>) {
    // A key that is not a JournalReportFilter throws ClassCastException here, and toMutableMap
    // hands the view model a new map rather than the one passed in.
    viewModel.updateColumnFilters(updated.mapKeys { it.key as JournalReportFilter }.toMutableMap())
}

private fun selectPrint(
    printType: MutableState<PrintType>,
    pageType: MutableState<PageType>,
    viewModel: JournalReportViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<JournalReportFilter>
) {
    printType.value = type
    pageType.value = selectedPageType
    // Print gets selectedPageType directly instead of reading pageType back from the state.
    viewModel.print(selectedPageType, columns)
}

/**
 * Content of the compact filter menu: the top filters followed by the action buttons.
 */
@Composable
private fun ColumnScope.DailyOfficeScreenFilterMenuItems(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: JournalReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: JournalReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>
) {
    Column(modifier = Modifier.padding(12.dp).width(300.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Only the current value of topFilters is read here; edits go to the view model, so the
        // shown filters change only when something writes topFilters.
        JournalTopFilters(
            Modifier.fillMaxWidth(),
            topFilters.value,
            datePickerExpanded,
            businessValue,
            viewModel::updateTopFilters
        )
        JournalActionButtons(
            true,
            showFilterSheet,
            showSort,
            currentSort,
            viewModel::updateSort
        )
    }
}

/**
 * The menu is visible while showCompactFilters is true, and dismissing it sets the flag to false.
 */
@Composable
private fun DailyOfficeScreenFilterMenuContent(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: JournalReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: JournalReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>
) {
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = remember { { showCompactFilters.value = false } },
        backgroundColor = MaterialTheme.colorScheme.surface
    ) {
        DailyOfficeScreenFilterMenuItems(
            datePickerExpanded = datePickerExpanded, businessValue = businessValue, viewModel = viewModel,
            showFilterSheet = showFilterSheet, showSort = showSort, currentSort = currentSort,
            topFilters = topFilters
        )
    }
}
