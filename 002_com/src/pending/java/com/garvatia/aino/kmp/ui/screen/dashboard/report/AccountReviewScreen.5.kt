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
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewBreadcrumbItem
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.toTransactionsRoute

// Body of the account review screen drawn inside the scaffold: the filter row on wide
// layouts, the breadcrumbs and the paged table.
@Composable
private fun AccountReviewScreenContent(
    browseNavController: NavHostController,
    paddingValues: PaddingValues,
    viewModel: AccountReviewViewModel,
    report: LazyPagingItems<AccountReviewItemResponse>,
    isCompactWidth: Boolean,
    topFilters: MutableState<SourceDetailFilterState>,
    breadcrumbs: MutableState<List<AccountReviewBreadcrumbItem>>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn
) {
    // Scaffold padding goes after the size fill so the content stays clear of the bars.
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The filter row and action buttons are drawn only on wide layouts, so the compact flag
        // passed into the actions below is always false here.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the filters take whatever width the actions leave in the row.
                AccountReviewTopFilters(
                    filters = topFilters.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    modifier = Modifier.weight(1f)
                )

                AccountReviewActions(
                    isCompactWidth = isCompactWidth,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    onToggleDirection = { order -> viewModel.toggleOrderDirection(order) }
                )
            }
        }

        // Tapping a crumb hands its index to the view model, which owns the trail.
        AccountReviewBreadcrumbs(
            breadcrumbs = breadcrumbs.value,
            onNavigate = { index -> viewModel.navigateToBreadcrumb(index) }
        )

        // The navigation lambda reads the filters and breadcrumbs when a row is clicked, so the
        // route carries the current state. It passes the last breadcrumb's name, or null when the
        // trail is empty.
        AccountReviewTable(
            modifier = Modifier.fillMaxSize(),
            report = report,
            onCodeClick = { item -> viewModel.onCodeClick(item) },
            onNavigateToTransactions = { item ->
                browseNavController.navigate(
                    item.toTransactionsRoute(topFilters.value, breadcrumbs.value.lastOrNull()?.name)
                )
            }
        )
    }
}
