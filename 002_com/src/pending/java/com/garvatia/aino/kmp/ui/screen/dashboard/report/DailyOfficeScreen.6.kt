package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.JournalReportItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.JournalReportColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
internal fun DailyOfficeScreen(browseNavController: NavHostController) {
    val viewModel = koinViewModel<JournalReportViewModel>()
    // Held with remember only, so the filters reset to the defaults after a configuration change.
    var topFilters by remember { mutableStateOf(SourceDetailFilterState()) }
    // Passed as a MutableState rather than a value, so the filter and action components can open
    // and close the date picker, filter sheet and sort menu themselves.
    val datePickerExpanded = remember { mutableStateOf(false) }
    val businessValue = koinInject<BusinessValue>()
    val showFilterSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    // The sort stays null until activeSort first emits, so the action buttons must cope with
    // having no current sort.
    val currentSort = viewModel.activeSort.collectAsState(null).value
    val report = viewModel.report.collectAsLazyPagingItems()
    // On compact widths the filter and action row is left out, and only the table is shown.
    val isCompactWidth = AinoAdaptiveLayout.isCompactWidth()

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Filters and action buttons sit above the table only on wider layouts
                if (!isCompactWidth) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 15.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The handler is remembered per view model because a bound reference like
                        // viewModel::onSideFiltersChanged creates a new object on every
                        // recomposition.
                        JournalTopFilters(
                            modifier = Modifier.weight(1f),
                            filters = topFilters,
                            datePickerExpanded = datePickerExpanded,
                            businessValue = businessValue,
                            onFiltersChange = remember(viewModel) { viewModel::onSideFiltersChanged },
                        )
                        JournalActionButtons(
                            compact = false,
                            showFilterSheet = showFilterSheet,
                            showSort = showSort,
                            currentSort = currentSort,
                            onSortClick = remember(viewModel) { viewModel::orderBy },
                        )
                    }
                }

                // All JournalReportColumn entries are shown in declaration order. Row keys are the
                // transactionItemId as a Long, and rows without one all get the key 0. The refresh
                // and retry references are remembered per paging items instance.
                Table(
                    modifier = Modifier.fillMaxSize(),
                    title = stringResource(TextKey.general_journal),
                    pagingItems = report,
                    columnsFromEnum = JournalReportColumn.entries.toMutableList(),
                    viewType = ListViewType.TABLE,
                    onRefresh = remember(report) { report::refresh },
                    onRetry = remember(report) { report::retry },
                    loadStateContent = {},
                    itemKey = remember { { item: JournalReportItemResponse -> item.transactionItemId?.toLong() ?: 0L } },
                    rowContent = { index, item ->
                        JournalRow(
                            row = item,
                            index = index,
                            navController = browseNavController,
                        )
                    },
                )
            }
        },
    )
}
