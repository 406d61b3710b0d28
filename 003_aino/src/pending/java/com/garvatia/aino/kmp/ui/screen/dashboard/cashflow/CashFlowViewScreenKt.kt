package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.kmp.ui.component.DetailSpec
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import kotlinx.coroutines.CoroutineScope

// Screen body below the top bar: the tab row followed by the pager holding the details and transactions pages.
@Composable
private fun cashFlowTabsAndPager(
    pagerState: PagerState,
    tabList: List<String>,
    coroutineScope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    currentTab: MutableState<Int>,
    refreshDetails: () -> Unit,
    cashFlowTransactionList: LazyPagingItems<CashFlowTransactionListItem>,
    refreshTransactions: () -> Unit,
    cashFlowData: CashFlowItemResponse,
    direction: CashFlowDirection,
    sourceList: List<CashFlowItemResponse>,
    browseNavController: NavHostController,
    cashFlowDetailState: MutableState<CashFlowItemResponse?>,
    paddingValues: PaddingValues,
) {
    // paddingValues keeps the tabs and pager clear of the top bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
    ) {
        // The selected tab follows pagerState.currentPage, so swiping the pager also moves the
        // highlight. A tap scrolls the pager through coroutineScope, and the highlight then
        // follows. Tabs have a fixed width because isScrollable is false.
        MyTab(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 10.dp),
            pagerState.currentPage,
            tabList,
            isScrollable = false,
        ) { index ->
            scrollToTab(coroutineScope, pagerState, index)
        }
        // The page index decides which page cashFlowPagerContent draws. The page order must match
        // tabList, or tabs and pages will not line up.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            cashFlowPagerContent(
                isRefreshing,
                currentTab,
                refreshDetails,
                cashFlowTransactionList,
                refreshTransactions,
                cashFlowData,
                direction,
                sourceList,
                browseNavController,
                cashFlowDetailState,
                page,
            )
        }
    }
}

/**
 * Both states are set before the print request goes out, so they already hold this request's print
 * type and page type when its result arrives.
 */
private fun onPrintReceipt(
    receiptPrintType: MutableState<PrintType?>,
    receiptPageType: MutableState<PageType?>,
    viewModel: CashFlowViewModel,
    printType: PrintType,
    request: PrintCashFlowReceiptRequest,
) {
    receiptPrintType.value = printType
    // The page type is taken from the request itself, so the stored value always matches what was
    // sent.
    receiptPageType.value = request.pageType
    viewModel.printCashFlowReceipts(request = request)
}

/**
 * Draws the header, the specs card and the source list, in that order.
 */
@Composable
private fun ColumnScope.cashFlowDetailsWithSources(
    cashFlow: CashFlowItemResponse,
    direction: CashFlowDirection,
    isLoading: Boolean,
    specs: List<DetailSpec>,
    sourceList: List<CashFlowItemResponse>,
    onContactClick: (Long) -> Unit,
) {
    CashFlowHeaderCard(
        cashFlow = cashFlow,
        direction = direction,
        isLoading = isLoading,
    )
    DetailSpecsCard(specs = specs)
    CashFlowSourceListSection(
        sourceList = sourceList,
        onContactClick = onContactClick,
    )
}

/**
 * Same layout as cashFlowDetailsWithSources, but without the source list.
 */
@Composable
private fun ColumnScope.cashFlowDetailsWithoutSources(
    cashFlow: CashFlowItemResponse,
    direction: CashFlowDirection,
    isLoading: Boolean,
    specs: List<DetailSpec>,
) {
    CashFlowHeaderCard(
        cashFlow = cashFlow,
        direction = direction,
        isLoading = isLoading,
    )
    DetailSpecsCard(specs = specs)
}

/**
 * Draws only the source list, with no header or specs.
 */
@Composable
private fun ColumnScope.cashFlowSourceListDetails(
    sourceList: List<CashFlowItemResponse>,
    onContactClick: (Long) -> Unit,
) {
    CashFlowSourceListSection(
        sourceList = sourceList,
        onContactClick = onContactClick,
    )
}
