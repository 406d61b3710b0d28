package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportSort
import kotlinx.datetime.LocalDate

// Reads the current top filter state held by the screen.
private fun capitalStatementScreenTopFilters(topFilters: MutableState<SourceDetailFilterState>): SourceDetailFilterState = topFilters.value

@Composable
fun CapitalStatementContent() {
    CapitalStatementScreen()
}

@androidx.compose.runtime.Composable
private fun CapitalStatementTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit
) {
    val calendarType = businessValue.calendarType
    val startDate = topFilters.startDate
    val endDate = topFilters.endDate
    val projectId = topFilters.projectId
    val projectName = topFilters.projectName
    // Keyed on topFilters so each callback copies from the latest state; a lambda kept from an
    // older state would undo filter changes made since.
    val onDateRangeChange = remember(onFiltersChange, topFilters) {
        { start: LocalDate, end: LocalDate -> onFiltersChange(
            topFilters.copy(startDate = start, endDate = end)
        )
        }
    }
    val onProjectChange = remember(onFiltersChange, topFilters) {
        { id: Long, name: String -> onFiltersChange(
            topFilters.copy(projectId = id, projectName = name)
        )
        }
    }
    // Clearing resets id and name together, so no project name is left without a project.
    val onProjectClear = remember(onFiltersChange, topFilters) {
        { onFiltersChange(
            topFilters.copy(projectId = null, projectName = "")
        )
        }
    }
    DateRangeProjectFilters(modifier, datePickerExpanded, 
        calendarType = calendarType, startDate = startDate, endDate = endDate, 
        projectId = projectId, projectName = projectName, onDateRangeChange = onDateRangeChange, 
        onProjectChange = onProjectChange, onProjectClear = onProjectClear)
}

@androidx.compose.runtime.Composable
private fun CapitalStatementActionButtons(dropdownMenu: Boolean, showFilterSheet: MutableState<Boolean>, 
    showSort: MutableState<Boolean>, currentSort: CapitalStatementReportOrderColumn, onSortChange: (CapitalStatementReportOrderColumn) -> Unit) {
    val list = CapitalStatementReportSort.entries.toMutableList()
    // Widened to OrderColumn for the shared action config.
    val column = currentSort as OrderColumn
    val type = ListViewType.TABLE
    // The cast back assumes the buttons only report columns from this screen's sort list; any
    // other OrderColumn throws ClassCastException.
    val onSortSelected = remember(onSortChange) { { it: com.garvatia.aino.data.model.OrderColumn -> 
        onSortChange(it as CapitalStatementReportOrderColumn) }
    }
    val onTypeSelected = remember { { it: ListViewType ->  } }
    // TABLE is the only view offered, matching the fixed type above.
    val tableTypes = mutableListOf(ListViewType.TABLE)
    ViewTabActionButtons(dropdownMenu, config = ViewTabActionConfig(showFilterSheet, showSort, list, column, type, onSortSelected, onTypeSelected, tableTypes))
}
