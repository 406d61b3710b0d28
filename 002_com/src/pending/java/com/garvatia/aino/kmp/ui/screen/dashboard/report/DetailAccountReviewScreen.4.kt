package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

// Content of the compact accounts dropdown: the account panel sized for the popup.
@Composable
private fun ColumnScope.DetailAccountReviewDropdownContent(
    accountList: LazyPagingItems<com.garvatia.aino.data.model.ApiResult<com.garvatia.aino.data.di.AccountReportAccount>>,
    viewModel: DetailAccountReviewViewModel,
    selection: MutableState<DetailAccountReviewSelectionState>
) {
    // Fixed width and height give the panel bounded constraints, because DropdownMenu lays its
    // content out in a vertically scrolling column.
    val modifier = Modifier
        .width(360.dp)
        .height(540.dp)
    // Remembered per viewModel so each recomposition passes the same handler instances to the
    // panel; a new viewModel yields new handlers.
    val accountListFilterHandler = remember(viewModel) { viewModel::onAccountTypeSelect }
    val accountListSortHandler = remember(viewModel) { viewModel::onSortingSelect }
    // The panel reads selection.value, so it recomposes whenever the selected account or detail
    // changes.
    DetailAccountPanel(
        modifier = modifier,
        accounts = accountList,
        selectedAccountId = selection.value.accountId,
        hasSelectedDetail = selection.value.detailId != null,
        onAccountTypeSelect = accountListFilterHandler,
        onSortingSelect = accountListSortHandler
    )
}

/**
 * Popup with the account list, shown while showCompactAccounts is true.
 */
@Composable
private fun DetailAccountReviewMenu(
    showCompactAccounts: MutableState<Boolean>,
    accountList: LazyPagingItems<com.garvatia.aino.data.model.ApiResult<com.garvatia.aino.data.di.AccountReportAccount>>,
    viewModel: DetailAccountReviewViewModel,
    selection: MutableState<DetailAccountReviewSelectionState>
) {
    // Reading the flag here makes this menu recompose when it is toggled.
    val isExpanded = showCompactAccounts.value

    // Dismissing the popup clears the shared flag, which hides the menu on the next recomposition.
    DropdownMenu(
        expanded = isExpanded,
        onDismissRequest = remember { { showCompactAccounts.value = false } },
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        DetailAccountReviewDropdownContent(
            accountList = accountList,
            viewModel = viewModel,
            selection = selection
        )
    }
}

/**
 * Stacks the top filters above the ledger action buttons in a padded 340dp column.
 */
@Composable
private fun ColumnScope.DetailAccountReviewSortMenu(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DetailAccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    selection: MutableState<DetailAccountReviewSelectionState>
) {
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(340.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        DetailAccountTopFilters(
            modifier = Modifier.fillMaxWidth(),
            filters = topFilters.value,
            selection = selection.value,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            onEvent = viewModel
        )

        // Remembered per viewModel for the same reason as the account panel handlers.
        val ledgerActionHandler = remember(viewModel) { viewModel::onSortSelect }
        LedgerActionButtons(
            isEnglish = true,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            onAction = ledgerActionHandler
        )
    }
}
