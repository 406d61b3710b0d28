package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportSort
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel

@Composable
private fun AccountTransactionsTopFilters(
    modifier: Modifier,
    accountId: Long,
    accountName: String,
    topFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel
) {
    // Rebuilt only when the account id or name changes, so recompositions keep the same
    // single-item list.
    val accountItems = remember(accountId, accountName) {
        mutableStateListOf(SimpleListItem(id = accountId, text = accountName))
    }
    val selection by viewModel.selection
    // Keyed on the detail id and name, so the one-item list is rebuilt whenever the selection
    // changes. A null detail id becomes 0L.
    val detailItems = remember(selection.detailId, selection.detailName) {
        mutableStateListOf(
            SimpleListItem(
                id = selection.detailId ?: 0L,
                text = selection.detailName
            )
        )
    }

    // Applying a date range updates the filters and then reloads at once, while picking or
    // clearing a project only updates the filters. Clearing sets the project name to an empty
    // string along with a null id.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateRangeApply = { start, end ->
            viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end))
            viewModel.reload()
        },
        onProjectSelected = { id, name ->
            viewModel.updateFilters(topFilters.copy(projectId = id, projectName = name))
        },
        onClearProject = {
            viewModel.updateFilters(topFilters.copy(projectId = null, projectName = ""))
        }
    ) {
        AccountTransactionsDetailFilters(
            modifier = modifier,
            selection = selection,
            detailItems = detailItems,
            accountItems = accountItems,
            accountId = accountId,
            accountName = accountName
        )
    }
}

@Composable
private fun AccountTransactionsActionButtons(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    onSortChange: (LedgerReportOrderColumn) -> Unit
) {
    // Only the table view is offered, so view-type changes are ignored. Each chosen sort is cast
    // to LedgerReportOrderColumn before it is passed on.
    ViewTabActionButtons(
        isMobile = dropdownMenu,
        config = ViewTabActionConfig(
            showFilterSheet = showFilterSheet,
            showSortMenu = showSort,
            sortOptions = LedgerReportSort.entries.toMutableList(),
            currentSort = currentSort,
            currentViewType = ListViewType.TABLE,
            onSortChange = { sort -> onSortChange(sort as LedgerReportOrderColumn) },
            onViewTypeChange = {},
            visibleViewTypes = mutableListOf(ListViewType.TABLE)
        )
    )
}

/**
 * True only for the Account, Detail and Description columns.
 */
internal fun LedgerReportColumn.isTransactionTextColumn(): Boolean {
    return this == LedgerReportColumn.Account ||
        this == LedgerReportColumn.Detail ||
        this == LedgerReportColumn.Description
}
