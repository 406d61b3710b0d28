package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel

/**
 * Holds no state of its own: every state is passed in, and changes go through the view model or
 * the passed holders.
 */
@Composable
private fun TrialBalanceScreenContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<TrialBalanceItemResponse>,
    activeColumns: List<TrialBalanceOrderColumn>,
    viewModel: TrialBalanceViewModel,
    browseNavController: NavHostController,
    topFiltersState: MutableState<SourceDetailFilterState>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn,
    selectionState: MutableState<TrialBalanceSelectionState>,
    expandedIdsState: MutableState<Set<Long>>,
    collapsedIdsState: MutableState<Set<Long>>,
    paddingValues: PaddingValues
) {
    // Scaffold insets are applied once here, so children need no extra inset handling.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Filters and actions are shown inline only on wide layouts
        if (!isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the filters whatever width the actions row leaves, so the
                // actions keep their natural size.
                TrialBalanceTopFilters(
                    filterState = topFiltersState.value,
                    selectionState = selectionState.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    modifier = Modifier.weight(1f)
                )
                // Always non-compact, since this row is composed only on wide layouts. The column
                // count comes from the current selection.
                TrialBalanceActions(
                    compact = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    columnCount = selectionState.value.columnCount,
                    onAnalyze = viewModel::onAnalyze,
                )
            }
        }

        // Reading each state's value here makes this screen recompose when filters, selection or
        // expansion change. The table only receives those values and reports toggles through the
        // view model. Each click passes the filter holder itself, not its current value.
        TrialBalanceTable(
            modifier = Modifier.fillMaxSize(),
            items = report,
            activeColumns = activeColumns,
            totals = viewModel.totals.value,
            selectionState = selectionState.value,
            expandedIds = expandedIdsState.value,
            collapsedIds = collapsedIdsState.value,
            onToggleKolExpand = viewModel::onToggleKolExpand,
            onToggleMoinExpand = viewModel::onToggleMoinExpand,
            onItemClick = { item ->
                TrialBalanceItemClick(
                    browseNavController,
                    topFiltersState,
                    item
                )
            }
        )
    }
}
