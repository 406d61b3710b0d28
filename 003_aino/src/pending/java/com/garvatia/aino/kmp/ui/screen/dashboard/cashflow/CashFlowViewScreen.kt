package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CashFlowReceiptPrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.security.membership.hasCashFlowPermission
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Tab indices must match the order of `tabs`: details first, then transactions. The pager and the
 * refresh logic compare pages against these values.
 */
private const val CASH_FLOW_VIEW_TAB_DETAILS = 0
private const val CASH_FLOW_VIEW_TAB_TRANSACTIONS = 1

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CashFlowViewScreen(
    cashFlowId: Long,
    direction: CashFlowDirection,
    type: CashFlowType,
    viewModel: CashFlowViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    val cashFlowDetailState by viewModel.cashFlowDetailData
    val cashFlowReceiptPrintState by viewModel.cashFlowReceiptPrintData
    val cashFlowTransactionData = viewModel.cashFlowTransactionDataPaging.collectAsLazyPagingItems()
    // Keyed by cashFlowId and seeded from the view model's cache, so a previously loaded cash flow
    // can show before the new load finishes.
    val cachedCashFlowDetails = remember(cashFlowId) { mutableStateOf(viewModel.getCachedCashFlowDetail(cashFlowId)) }
    var showDeleteDialog = remember { mutableStateOf(false) }
    var showReceiptPrintBottomSheet = remember { mutableStateOf(false) }
    var isRefreshing = remember { mutableStateOf(false) }
    val receiptPrintType = remember { mutableStateOf<PrintType?>(null) }
    var receiptPageType = remember { mutableStateOf(PageType.A4) }
    val receiptPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val selectedTab = rememberSaveable { mutableStateOf(CASH_FLOW_VIEW_TAB_DETAILS) }
    // Keyed by cashFlowId so a different cash flow starts unarmed. Being saveable, a flag already
    // armed before recreation makes the next resume refresh.
    val shouldRefreshOnResume = rememberSaveable(cashFlowId) { mutableStateOf(false) }
    val menuExpanded = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val snackBarHostState = LocalSnackBarHostState.current
    val featureComingSoonText = stringResource(TextKey.feature_coming_soon)
    val detailState = cashFlowDetailState
    // While loading or after an error, the last successful data is still shown rather than
    // blanking the screen.
    val cashFlowDetailsData = if (detailState is State.Success) detailState.data else cachedCashFlowDetails.value
    val cashFlowDetailsItem = cashFlowDetailsData?.cashFlow
    // The loaded item's type wins over the navigation argument, so permissions and print settings
    // follow the stored cash flow.
    val effectiveCashFlowType = cashFlowDetailsItem?.type ?: type
    val canPrintCashFlow = businessValue.accessProfile.hasCashFlowPermission(
        direction,
        effectiveCashFlowType,
        "print",
    )
    val canSaveCashFlow = businessValue.accessProfile.hasCashFlowPermission(
        direction,
        effectiveCashFlowType,
        "save",
    )
    val canEditCashFlow = businessValue.accessProfile.hasCashFlowPermission(
        direction,
        effectiveCashFlowType,
        "edit",
    )
    val canDeleteCashFlow = businessValue.accessProfile.hasCashFlowPermission(
        direction,
        effectiveCashFlowType,
        "delete",
    )
    val sourceCashFlowList = cashFlowDetailsData?.sourceCashFlowList ?: emptyList()
    val baseTitle = stringResource(TextKey.display)
    // The title uses the navigation `type`, not the loaded type.
    val title = "$baseTitle ${cashFlowTypeTitle(direction, type)}"
    val detailTab = stringResource(TextKey.profile)
    val transactionTab = stringResource(TextKey.transactions)
    val tabs = remember(detailTab, transactionTab) {
        mutableListOf(
            TabItem(detailTab),
            TabItem(transactionTab),
        )
    }
    // Starts on the saved tab so a restored screen reopens on the same page.
    val pagerState = rememberPagerState(
        initialPage = selectedTab.value,
        pageCount = { tabs.size },
    )
    val refreshDetails: () -> Unit = remember(viewModel, cashFlowId) {
        { viewModel.loadCashFlowViewDetail(cashFlowId) }
    }
    val refreshTransactions: () -> Unit = remember(cashFlowTransactionData) {
        { cashFlowTransactionData.refresh() }
    }
    // Keyed on the state holder, not its value, so the lambda stays stable and reads the current
    // tab when called.
    val refreshCurrentTab: () -> Unit = remember(refreshDetails, refreshTransactions, selectedTab) {
        {
            if (selectedTab.value == CASH_FLOW_VIEW_TAB_DETAILS) {
                refreshDetails()
            } else {
                refreshTransactions()
            }
        }
    }
    LaunchedEffect(direction) {
        viewModel.setCashFlowDirection(direction)
    }
    // The view model gets the id, direction and type before the refresh, so the first load targets
    // this cash flow. Only the visible tab loads here.
    LaunchedEffect(cashFlowId, direction, type) {
        viewModel.setCashFlowViewData(
            direction = direction,
            cashFlowType = type,
            id = cashFlowId,
        )
        refreshCurrentTab()
    }
    // Non-success states keep the cached data. Only this detail state clears the pull indicator,
    // so a pull refresh ends when the detail load ends (success or error), whatever the
    // transactions are doing.
    LaunchedEffect(cashFlowDetailState) {
        cachedCashFlowDetails.value =
            (cashFlowDetailState as? State.Success)?.data ?: cachedCashFlowDetails.value
        if (cashFlowDetailState !is State.Loading) {
            isRefreshing.value = false
        }
    }
    // settledPage updates only after a swipe finishes, so passing through pages mid-swipe does not
    // change the tab.
    LaunchedEffect(pagerState.settledPage) {
        selectedTab.value = pagerState.settledPage
    }
    LaunchedEffect(selectedTab.value) {
        // Skips the scroll when the pager already shows the page. Otherwise a swipe that set
        // selectedTab would scroll again.
        if (pagerState.currentPage != selectedTab.value) {
            pagerState.scrollToPage(selectedTab.value)
        }
    }
    // The first resume only arms the flag; later resumes refresh the visible tab.
    OnResume {
        if (shouldRefreshOnResume.value) {
            refreshCurrentTab()
        } else {
            shouldRefreshOnResume.value = true
        }
    }
    LaunchedEffect(cashFlowId) {
        // Skip the initial tab value and react only to later tab switches.
        snapshotFlow { selectedTab.value }
            .drop(1)
            .collectLatest {
                // Any tab switch reloads both tabs, not just the one now shown.
                refreshDetails()
                refreshTransactions()
            }
    }
    // Uses the print and page type recorded in handleCashFlowReceiptPrint. When printing
    // completes, the bottom sheet closes.
    HandlePrintState(
        state = cashFlowReceiptPrintState,
        printLoading = receiptPrintLoading,
        printType = receiptPrintType.value,
        pageType = receiptPageType.value,
        onPrintComplete = { showReceiptPrintBottomSheet.value = false },
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                CashFlowViewTopBar(
                    title = title,
                    navController = browseNavController,
                    mainNavController = mainNavController,
                    cashFlow = cashFlowDetailsItem,
                    direction = direction,
                    cashFlowId = cashFlowId,
                    canPrint = canPrintCashFlow,
                    canSave = canSaveCashFlow,
                    canEdit = canEditCashFlow,
                    canDelete = canDeleteCashFlow,
                    showMenu = menuExpanded,
                    showReceiptPrintBottomSheet = showReceiptPrintBottomSheet,
                    showDeleteDialog = showDeleteDialog,
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            PullToRefreshBox(
                isRefreshing = isRefreshing.value,
                onRefresh = {
                    isRefreshing.value = true
                    refreshDetails()
                    refreshTransactions()
                },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .applyDashboardHorizontalPadding(),
                ) {
                    TabRow(
                        pagerState = pagerState,
                        scope = scope,
                        itemList = tabs,
                        onTabSelected = { index ->
                            selectedTab.value = index
                        },
                        onSelectedTabReclick = {
                            if (selectedTab.value == CASH_FLOW_VIEW_TAB_DETAILS) {
                                // Re-clicking the selected tab refreshes only that tab, unlike
                                // pull-to-refresh, which refreshes both.
                                refreshDetails()
                            } else {
                                refreshTransactions()
                            }
                        },
                    )
                    // With two pages, one page beyond the viewport keeps both tabs composed, so
                    // switching does not rebuild the hidden tab.
                    HorizontalPager(
                        state = pagerState,
                        beyondViewportPageCount = 1,
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f)
                            .padding(top = HORIZONTAL_TAB_ROW_BOTTOM)
                            .background(MaterialTheme.colorScheme.surfaceContainerLow)
                            .campusCompactContent()
                    ) { page ->
                        if (page == CASH_FLOW_VIEW_TAB_DETAILS) {
                            // Gets the raw detail state, not the cached data, so this tab can show
                            // loading and error itself. The source list below comes from the
                            // cached data.
                            CashFlowViewDetailTab(
                                cashFlow = cashFlowDetailState,
                                direction = direction,
                                sourceCashFlowList = sourceCashFlowList,
                                navController = browseNavController,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(
                                        horizontal = FORM_SCREEN_CONTENT_HORIZONTAL,
                                        vertical = VERTICAL_PIXEL_12,
                                    ),
                            )
                        } else {
                            CashFlowTransactionTab(
                                direction = direction,
                                cashFlowTransactionData = cashFlowTransactionData,
                                navController = browseNavController,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(
                                        horizontal = FORM_SCREEN_CONTENT_HORIZONTAL,
                                        vertical = VERTICAL_PIXEL_12,
                                    ),
                            )
                        }
                    }
                }
            }
        }
    }
    // Deletes just this cash flow. navigateUp leaves the view.
    DeleteCashFlowDialog(
        showDialog = showDeleteDialog,
        direction = direction,
        cashFlowType = type,
        ids = mutableListOf(cashFlowId),
        onBackRequested = { browseNavController.navigateUp() },
    )
    // Settings are looked up by the loaded type when known, matching the permission checks.
    val receiptPrintSettings = preferencesFKeys.cashFlowReceiptPrintSettings(
        direction = direction,
        cashFlowType = cashFlowDetailsItem?.type ?: type,
    )
    // The print and page type are recorded before the request, so HandlePrintState sees them when
    // the result arrives. Remembered by view model only; it writes through the state holders,
    // which stay the same across recompositions.
    val handleCashFlowReceiptPrint: (PrintType, PrintCashFlowReceiptRequest) -> Unit = remember(viewModel) {
        { printType, request ->
            receiptPrintType.value = printType
            receiptPageType.value = request.pageSize
            viewModel.printCashFlowReceipt(
                printCashFlowId = listOf(request),
                direction = request.direction,
                cashFlowType = request.cashFlowType,
                printType = printType,
                pageType = request.pageSize,
                orientation = request.pageOrientation,
            )
        }
    }
    // Offers printing for this single cash flow only.
    CashFlowReceiptPrintBottomSheet(
        showBottomSheet = showReceiptPrintBottomSheet,
        allCashFlowId = listOf(cashFlowId),
        direction = direction,
        cashFlowType = cashFlowDetailsItem?.type ?: type,
        receiptPrintSettings = receiptPrintSettings,
        isLoading = receiptPrintLoading.value,
        onPrintTypeClick = handleCashFlowReceiptPrint,
    )
}
