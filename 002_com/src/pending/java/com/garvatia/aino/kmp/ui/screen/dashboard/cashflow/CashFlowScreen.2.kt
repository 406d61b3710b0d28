/*
 * Builds the cash-flow screen for one direction, receive or payment: a two-page pager (overview
 * and items) inside a Scaffold with a top action bar and a bottom bar. The caller owns the list
 * type, selection, sort order, view type and bottom-sheet flags, and gets every user action back
 * through callbacks. Two effects keep the pager and the caller's list type in step, one in each
 * direction. The top bar and the pager content are built by helper functions that take the state
 * derived here.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Stateless except for the pager state, a coroutine scope and the sort-popup flag, all held here.
 * The default MutableState and SnapshotStateList arguments are created anew on each call, so a
 * caller that needs to read them back must pass its own.
 */
@Composable
fun CashFlowContent(
    activeCashFlowList: LazyPagingItems<CashFlowItemResponse>? = null,
    cashFlowListForTab: (Int) -> LazyPagingItems<CashFlowItemResponse>? = { null },
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    cashFlowType: CashFlowType? = CashFlowType.CONTACT,
    cashFlowListType: CashFlowListType? = CashFlowListType.ALL,
    onCashFlowListTypeClick: (CashFlowListType) -> Unit = {},
    listViewType: ListViewType? = ListViewType.LIST,
    orderColumn: CashFlowOrderColumn? = CashFlowOrderColumn.DATE_DESC,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showReceiptPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    canSaveCashFlow: Boolean = true,
    canEditCashFlow: Boolean = true,
    canDeleteCashFlow: Boolean = true,
    canPrintCashFlow: Boolean = true,
    canExportExcelCashFlow: Boolean = true,
    onViewChangeClick: (ListViewType) -> Unit = {},
    onSortItemClick: (CashFlowOrderColumn) -> Unit = {},
    onBackClick: () -> Unit = {},
    onItemClick: (CashFlowItemResponse) -> Unit = {},
    onDocumentClick: (Long) -> Unit = {},
    onInvoiceClick: (Long) -> Unit = {},
    onContactClick: (Long) -> Unit = {},
    onDeleteClick: (Long) -> Unit = {},
    onEditClick: (Long) -> Unit = {},
    onCopyClick: (Long) -> Unit = {},
    onExportExcelClick: () -> Unit = {},
    onFutureUpdateClick: () -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform? = Platform.UNKNOW
) {
    // Handed to cashFlowScaffoldContent together with pagerState, so code there can launch pager
    // work from event handlers.
    val scope = rememberCoroutineScope()
    // The overview page is 0 and the items page is 1. They bound the initial page below.
    val cashFlowTabOverviewIndex = 0
    val cashFlowTabItemsIndex = 1
    val activeTab = cashFlowTabIndex(cashFlowListType)
    // coerceIn keeps the start page inside 0..1 whatever cashFlowTabIndex returns. For example, 5
    // would become 1 and -1 would become 0. The page count is fixed at 2.
    val pagerState = rememberPagerState(
        initialPage = activeTab.coerceIn(cashFlowTabOverviewIndex, cashFlowTabItemsIndex),
        pageCount = { 2 }
    )
    // May be null. The top bar receives it and uses it for its empty-list export warning.
    val currentCashFlowList = activeCashFlowList
    // The flags below come from the page the pager shows now, not from cashFlowListType. This lets
    // the top bar and content switch as soon as the page changes, before the caller reports a new
    // list type.
    val currentListType = cashFlowListTypeForTab(pagerState.currentPage)
    val isAllTab = currentListType == CashFlowListType.ALL
    val isItemsTab = currentListType == CashFlowListType.ITEMS
    // True only on the ALL tab when the type is CONTACT. Any other type, including null, gives
    // false.
    val isContactAllTable = isAllTab && cashFlowType == CashFlowType.CONTACT
    // Wrapped in remember so the sort popup's open state survives recomposition. It is local to
    // this screen.
    val popupSortShow = remember { mutableStateOf(false) }
    val mySnackBar = LocalSnackBarHostState.current
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    // The noun in the "select" warning depends on direction and type. RECEIVE with INCOME gives
    // income, and any other RECEIVE gives receipt. PAYMENT with COST gives expense, and any other
    // PAYMENT gives payment. A null cashFlowType therefore falls to receipt or payment.
    val selectCashFlowWarning = stringResource(
        TextKey.select_value,
        when (direction) {
            CashFlowDirection.RECEIVE -> {
                if (cashFlowType == CashFlowType.INCOME) stringResource(TextKey.income)
                else stringResource(TextKey.receipt)
            }

            CashFlowDirection.PAYMENT -> {
                if (cashFlowType == CashFlowType.COST) stringResource(TextKey.expense)
                else stringResource(TextKey.payment)
            }
        }
    )

    // Move the pager to the tab of the selected list type
    LaunchedEffect(activeTab) {
        // Runs again only when activeTab changes. The equality check skips a pointless jump when a
        // swipe already put the pager on that page.
        if (pagerState.currentPage != activeTab) {
            // Jumps straight to the page with no animation.
            pagerState.scrollToPage(activeTab)
        }
    }

    // Report the tab the pager settled on as the new list type
    LaunchedEffect(pagerState.settledPage) {
        // settledPage changes only after a swipe or scroll comes to rest, so the caller is not
        // notified for pages passed during a drag.
        val nextType = cashFlowListTypeForTab(pagerState.settledPage)

        // This guard breaks the loop between the two effects. After the caller adopts nextType,
        // activeTab equals the current page, so the first effect does not scroll again.
        if (nextType != cashFlowListType) {
            onCashFlowListTypeClick(nextType)
        }
    }

    // Fills the screen and centres the Scaffold horizontally. The Scaffold is narrowed by
    // screenContentMaxWidth, so on wide screens the surface colour shows on either side.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The top bar gets the selection, the permission flags and both warning texts, so it can
        // refuse print or export actions on an empty list or no selection. The bottom bar slot
        // renders bottomSheetContent. The content receives paddingValues so the pager stays clear
        // of both bars.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                cashFlowScaffoldTopBar(
                    cashFlowTypeParam = direction,
                    cashFlowType = cashFlowType,
                    onBackClick = onBackClick,
                    isAllTab = isAllTab,
                    selectedIds = selectedIds,
                    currentCashFlowList = currentCashFlowList,
                    canPrintCashFlow = canPrintCashFlow,
                    showPrintBottomSheet = showPrintBottomSheet,
                    mySnackBar = mySnackBar,
                    emptyListExportWarning = emptyListExportWarning,
                    showReceiptPrintBottomSheet = showReceiptPrintBottomSheet,
                    selectCashFlowWarning = selectCashFlowWarning,
                    canExportExcelCashFlow = canExportExcelCashFlow,
                    onExportExcelClick = onExportExcelClick,
                    canEditCashFlow = canEditCashFlow,
                    onEditClick = onEditClick,
                    canSaveCashFlow = canSaveCashFlow,
                    onCopyClick = onCopyClick,
                    canDeleteCashFlow = canDeleteCashFlow,
                    onDeleteClick = onDeleteClick,
                    moreButtonLoading = moreButtonLoading,
                )
            },
            bottomBar = bottomSheetContent,
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            cashFlowScaffoldContent(
                pagerState = pagerState,
                scope = scope,
                showFilterBottomSheet = showFilterBottomSheet,
                isItemsTab = isItemsTab,
                isContactAllTable = isContactAllTable,
                popupSortShow = popupSortShow,
                orderColumn = orderColumn,
                listViewType = listViewType,
                onSortItemClick = onSortItemClick,
                onViewChangeClick = onViewChangeClick,
                cashFlowListForTab = cashFlowListForTab,
                cashFlowType = cashFlowType,
                direction = direction,
                selectedIds = selectedIds,
                platform = platform,
                onItemClick = onItemClick,
                onDocumentClick = onDocumentClick,
                onContactClick = onContactClick,
                onInvoiceClick = onInvoiceClick,
                onDeleteClick = onDeleteClick,
                onEditClick = onEditClick,
                onCopyClick = onCopyClick,
                canEditCashFlow = canEditCashFlow,
                canSaveCashFlow = canSaveCashFlow,
                canDeleteCashFlow = canDeleteCashFlow,
                paddingValues = paddingValues
            )
        }
    }
}
