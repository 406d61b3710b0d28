package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel

@Composable
fun TrialBalanceContent() {
    TrialBalanceScreen()
}

// Top filter bar of the trial balance report: date range, project and the column/display/level lists.
@Composable
private fun TrialBalanceTopFilters(
    topFilters: SourceDetailFilterState,
    selection: TrialBalanceSelectionState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: TrialBalanceViewModel,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // Reused below as the label of display item 0.
    val allText = stringResource(TextKey.all)
    // Only this list is remembered, and its ids equal the column count (2, 4, 6, 8). The display
    // and level lists are rebuilt on every recomposition.
    val columnItems = remember {
        mutableStateListOf(
            SimpleListItem(2, "2", "2"),
            SimpleListItem(4, "4", "4"),
            SimpleListItem(6, "6", "6"),
            SimpleListItem(8, "8", "8"),
        )
    }
    val displayItems = mutableStateListOf(
        SimpleListItem(0, "ALL", allText),
        SimpleListItem(1, "NON_ZERO_BALANCE", stringResource(TextKey.non_zero_balance)),
        SimpleListItem(2, "NON_ZERO_TURNOVER", stringResource(TextKey.non_zero_turnover)),
        SimpleListItem(3, "NON_ZERO_TURNOVER_OR_BALANCE", stringResource(TextKey.non_zero_turnover_or_balance)),
    )
    // The level list has 13 entries, and ids 1..6 and 11..16 never overlap. For level 4, "UP_TO:4"
    // has id 4 and "ONLY:4" has id 14.
    val allLevels = stringResource(TextKey.all_levels)
    // Level ids: 0 = all, 1..6 = up to level, 11..16 = only that level
    val levelItems = mutableStateListOf(
        SimpleListItem(0, "ALL:0", allLevels),
    ).apply {
        (1..6).forEach { level ->
            add(SimpleListItem(level.toLong(), "UP_TO:$level", stringResource(TextKey.up_to_level, level)))
        }
        (1..6).forEach { level ->
            add(SimpleListItem(10 + level.toLong(), "ONLY:$level", stringResource(TextKey.only_level, level)))
        }
    }
    // Each callback copies the current topFilters and changes only the picked fields. Clearing the
    // project sets its id to null and its name to empty.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        selectedProjectId = topFilters.projectId,
        selectedProjectName = topFilters.projectName,
        onDateSelected = { s, e -> viewModel.updateFilters(topFilters.copy(startDate = s, endDate = e)) },
        onProjectSelected = { id, name -> viewModel.updateFilters(topFilters.copy(projectId = id, projectName = name)) },
        onClearProject = { viewModel.updateFilters(topFilters.copy(projectId = null, projectName = "")) },
    ) {
        // Each row writes back just its own field of the selection through copy, so the other two
        // choices are kept.
        FilterRow(columnItems, stringResource(TextKey.columns), stringResource(TextKey.selectColumn), selection.columns) {
            viewModel.updateSelection { state -> state.copy(columns = it) }
        }
        FilterRow(displayItems, stringResource(TextKey.displaies), stringResource(TextKey.selectDisplay), selection.display) {
            viewModel.updateSelection { state -> state.copy(display = it) }
        }
        FilterRow(levelItems, stringResource(TextKey.level), stringResource(TextKey.selectLevelTitle), selection.level) {
            viewModel.updateSelection { state -> state.copy(level = it) }
        }
    }
}
