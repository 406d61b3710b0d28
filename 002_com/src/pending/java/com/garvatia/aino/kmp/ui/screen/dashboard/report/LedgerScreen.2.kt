package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerSelectionState

@Composable
fun LedgerContent() {
    LedgerScreen()
}

@Composable
private fun LedgerTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    selection: LedgerSelectionState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel
) {
    // Each callback copies the current topFilters, so a date change keeps the chosen project and
    // vice versa; clearing sets projectId to null and projectName to empty.
    DateRangeProjectFilters(
        modifier,
        datePickerExpanded,
        businessValue.calendarType,
        topFilters.startDate,
        topFilters.endDate,
        topFilters.projectId,
        topFilters.projectName,
        { start, end -> viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end)) },
        { id, name -> viewModel.updateFilters(topFilters.copy(projectId = id, projectName = name)) },
        { viewModel.updateFilters(topFilters.copy(projectId = null, projectName = "")) }
    ) {
        // The manual-entry dialog goes in as the filters' trailing content, reusing the same
        // modifier.
        LedgerManualEntryDialog(selection, viewModel, modifier)
    }
}
