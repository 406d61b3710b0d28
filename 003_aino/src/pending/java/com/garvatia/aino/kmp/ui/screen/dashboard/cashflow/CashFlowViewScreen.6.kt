package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.EmptyDetailView
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Top bar of the cash flow view: navigates back in the browse graph and shows the given actions.
@Composable
private fun CashFlowViewTopBar(
    title: String,
    browseNavController: NavHostController,
    actions: @Composable () -> Unit
) {
    AppBar(
        title = title,
        showNavigationIcon = true,
        onNavigationClick = { browseNavController.navigateUp() },
        actions = actions
    )
}

// Switches the pager to the tab that was clicked.
private fun scrollToTab(coroutineScope: CoroutineScope, pagerState: PagerState, index: Int) {
    coroutineScope.launch {
        // animateScrollToPage suspends, so it runs in a launched coroutine rather than in the
        // click handler itself.
        pagerState.animateScrollToPage(index)
    }
}

/**
 * Chooses between the loading view, the empty view and the details for the current item.
 */
@Composable
private fun CashFlowDetailsPane(
    cashFlowData: CashFlowItemResponse?,
    direction: CashFlowDirection,
    sourceList: List<CashFlowItemResponse>,
    browseNavController: NavHostController,
    cashFlowDetailState: MutableState<State<CashFlowDetailsDataResponse>>
) {
    // The loading view replaces the pane only while no item is present; once an item is shown, a
    // reload keeps it visible and passes the loading flag instead.
    if (cashFlowData == null && cashFlowDetailState.value is State.Loading) {
        LoadingView()
    } else if (cashFlowData == null) {
        EmptyDetailView()
    } else {
        CashFlowDetailsContent(
            cashFlowData,
            direction,
            sourceList,
            cashFlowDetailState.value is State.Loading,
            { invoiceId -> browseNavController.navigate(Routes.InvoiceView(invoiceId)) },
            { contactId -> browseNavController.navigate(Routes.ContactView(contactId)) }
        )
    }
}

@Composable
private fun CashFlowViewPage(
    page: Int,
    isRefreshing: MutableState<Boolean>,
    currentTab: MutableState<Int>,
    refreshDetails: () -> Unit,
    cashFlowTransactionList: LazyPagingItems<CashFlowTransactionListItem>,
    refreshTransactions: () -> Unit,
    cashFlowData: CashFlowItemResponse?,
    direction: CashFlowDirection,
    sourceList: List<CashFlowItemResponse>,
    browseNavController: NavHostController,
    cashFlowDetailState: MutableState<State<CashFlowDetailsDataResponse>>
) {
    // Only page 0 (details) and page 1 (transactions) have content; any other index renders
    // nothing.
    when (page) {
        0 -> PlatformPullToRefreshBox(
            modifier = Modifier.fillMaxSize(),
            isRefreshing = isRefreshing.value,
            onRefresh = remember(currentTab, refreshDetails) {
                {
                    // currentTab is read when the refresh fires, not when the lambda is
                    // remembered, so the indicator turns on only if the details tab is current
                    // then; the details refresh still runs either way.
                    if (currentTab.value == 0) {
                        isRefreshing.value = true
                    }

                    refreshDetails()
                }
            },
            content = {
                CashFlowDetailsPane(cashFlowData, direction, sourceList, browseNavController, cashFlowDetailState)
            }
        )

        1 -> CashFlowTransactionsContent(
            cashFlowTransactionList = cashFlowTransactionList,
            onRefresh = refreshTransactions
        )
    }
}
