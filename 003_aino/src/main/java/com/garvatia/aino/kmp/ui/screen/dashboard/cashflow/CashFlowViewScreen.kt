/*
 * Shows a single cash flow entry on two tabs: a details tab and a paged transactions tab. The
 * top-bar menu prints a receipt, copies, edits or deletes the entry. CashFlowViewScreen reads
 * detail and print state from CashFlowViewModel and keeps the last successful detail in a per-id
 * cache, so content stays visible while it reloads. A saveable tab index is kept in step with the
 * pager in both directions, and loads run on entry, on later resumes, on every tab switch and on
 * pull-to-refresh. Before a receipt print starts, the chosen print and page type are stored so the
 * print-state handler can use them when the result arrives.
 */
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
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Clock
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.kmp.ui.component.AdaptiveDetailsLayout
import com.garvatia.aino.kmp.ui.component.DetailHeaderBadgeItem
import com.garvatia.aino.kmp.ui.component.DetailHeaderCard
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getTimeFormat
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.FileResult
import androidx.navigation.NavOptionsBuilder
import androidx.compose.foundation.layout.Box
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.pager.PagerState
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.EmptyDetailView
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import com.garvatia.aino.kmp.ui.component.MyTab

/**
 * Index of the details tab, which CashFlowViewPage shows as page 0.
 */
private const val CASH_FLOW_VIEW_TAB_DETAILS = 0

/**
 * Index of the transactions tab, which CashFlowViewPage shows as page 1.
 */
private const val CASH_FLOW_VIEW_TAB_TRANSACTIONS = 1

/**
 * The type parameter is only a fallback until details load. browseNavController handles back,
 * delete exit and invoice/contact views; mainNavController opens the receive and payment forms.
 */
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
    // Delegated reads of the view model's state holders, so the screen recomposes whenever the
    // detail or print state changes.
    val cashFlowDetailState by viewModel.cashFlowDetailData
    val cashFlowReceiptPrintState by viewModel.cashFlowReceiptPrintData
    // Collected as lazy paging items; calling refresh on this object reloads the transactions
    // list.
    val cashFlowTransactionData = viewModel.cashFlowTransactionDataPaging.collectAsLazyPagingItems()
    // Seeded from the view model's cache for this id, so details can appear before the first load
    // finishes; it is seeded again when cashFlowId changes.
    val cachedCashFlowDetails = remember(cashFlowId) { mutableStateOf(viewModel.getCachedCashFlowDetail(cashFlowId)) }
    var showDeleteDialog = remember { mutableStateOf(false) }
    var showReceiptPrintBottomSheet = remember { mutableStateOf(false) }
    var isRefreshing = remember { mutableStateOf(false) }
    val receiptPrintType = remember { mutableStateOf<PrintType?>(null) }
    var receiptPageType = remember { mutableStateOf(PageType.A4) }
    // Saveable, so the print button's loading value survives recreation; HandlePrintState receives
    // the holder and the bottom sheet reads its value.
    val receiptPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    // Saveable tab index; pagerState starts on it, so a recreated screen reopens on the same tab.
    val selectedTab = rememberSaveable { mutableStateOf(CASH_FLOW_VIEW_TAB_DETAILS) }
    // Keyed on cashFlowId, so opening another id resets it to false and that screen's first resume
    // again only arms it.
    val shouldRefreshOnResume = rememberSaveable(cashFlowId) { mutableStateOf(false) }
    val menuExpanded = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val snackBarHostState = LocalSnackBarHostState.current
    val featureComingSoonText = stringResource(TextKey.feature_coming_soon)
    // Copied into a plain local because a delegated property cannot be smart-cast, and the
    // is-check on the next line needs the cast.
    val detailState = cashFlowDetailState
    // Falls back to the cached value whenever the state is not Success, for example during a
    // reload or after an error.
    val cashFlowDetailsData = if (detailState is State.Success) detailState.data else cachedCashFlowDetails.value
    val cashFlowDetailsItem = cashFlowDetailsData?.cashFlow
    // Once details load, the entry's own type replaces the type parameter for permissions, print
    // settings and the print sheet; the title and delete dialog still use the parameter.
    val effectiveCashFlowType = cashFlowDetailsItem?.type ?: type
    // Each check passes the direction, the effective type and an action name; each of the four
    // results only sets the enabled flag of the matching menu item.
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
    // Empty while no details exist, so the source section draws nothing.
    val sourceCashFlowList = cashFlowDetailsData?.sourceCashFlowList ?: emptyList()
    val baseTitle = stringResource(TextKey.display)
    val title = "$baseTitle ${cashFlowTypeTitle(direction, type)}"
    val detailTab = stringResource(TextKey.profile)
    val transactionTab = stringResource(TextKey.transactions)
    // Keyed on both labels so the list is rebuilt when the localized strings change; its two
    // entries set the pager's page count.
    val tabs = remember(detailTab, transactionTab) {
        mutableListOf(
            TabItem(detailTab),
            TabItem(transactionTab),
        )
    }
    val pagerState = rememberPagerState(
        initialPage = selectedTab.value,
        pageCount = { tabs.size },
    )
    // Each loader is remembered on what it calls, so the lambdas stay the same between
    // recompositions and the keys of refreshCurrentTab stay stable.
    val refreshDetails: () -> Unit = remember(viewModel, cashFlowId) {
        { viewModel.loadCashFlowViewDetail(cashFlowId) }
    }
    val refreshTransactions: () -> Unit = remember(cashFlowTransactionData) {
        { cashFlowTransactionData.refresh() }
    }
    // Reads selectedTab.value when called, not when remembered, so it always targets the tab
    // selected at call time; the key is the state holder, which does not change.
    val refreshCurrentTab: () -> Unit = remember(refreshDetails, refreshTransactions, selectedTab) {
        {
            if (selectedTab.value == CASH_FLOW_VIEW_TAB_DETAILS) {
                refreshDetails()
            } else {
                refreshTransactions()
            }
        }
    }
    // Sets the direction on its own here, and the next effect sets it again together with the id
    // and type.
    LaunchedEffect(direction) {
        viewModel.setCashFlowDirection(direction)
    }
    // Runs on first composition and whenever id, direction or type changes. The view model gets
    // the new values first, then only the currently selected tab is loaded.
    LaunchedEffect(cashFlowId, direction, type) {
        viewModel.setCashFlowViewData(
            direction = direction,
            type = type,
            cashFlowId = cashFlowId,
        )
        refreshCurrentTab()
    }
    // The cache changes only on Success, so Loading or an error keeps the last good data. Any
    // state other than Loading ends the pull-to-refresh spinner, whether the load succeeded or
    // failed.
    LaunchedEffect(cashFlowDetailState) {
        cachedCashFlowDetails.value =
            (cashFlowDetailState as? State.Success)?.data ?: cachedCashFlowDetails.value
        if (cashFlowDetailState !is State.Loading) {
            isRefreshing.value = false
        }
    }
    // settledPage changes only after a swipe or animated scroll comes to rest, so a half-finished
    // swipe neither changes the tab nor triggers the reload below.
    LaunchedEffect(pagerState.settledPage) {
        selectedTab.value = pagerState.settledPage
    }
    // Pushes tab changes made outside the pager, such as a restored saved value, into the pager.
    // The currentPage check skips the jump when the change came from the pager itself.
    LaunchedEffect(selectedTab.value) {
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
                // Both lists reload on every switch, whichever tab was picked. A cashFlowId change
                // restarts this effect, and the first value is skipped again.
                refreshDetails()
                refreshTransactions()
            }
    }
    // Handles the current print result using the print type and page type that onPrintReceipt
    // stored and the saveable loading holder; onDone hides the receipt bottom sheet.
    cashFlowReceiptPrintState.HandlePrintState(
        isButtonLoading = receiptPrintLoading,
        printType = receiptPrintType.value,
        pageType = receiptPageType.value,
        onDone = { showReceiptPrintBottomSheet.value = false },
    )
    // The outer column fills the screen and centers the Scaffold, whose width is limited by
    // screenContentMaxWidth.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The detail state goes down as the MutableState holder, not its value, so the details
        // pane inside the pager reads it itself.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                CashFlowViewTopBar(
                    title = title,
                    browseNavController = browseNavController,
                    actions = {
                        CashFlowViewMenu(
                            cashFlowDetailsItem,
                            canSaveCashFlow,
                            canEditCashFlow,
                            canDeleteCashFlow,
                            canPrintCashFlow,
                            direction,
                            cashFlowId,
                            mainNavController,
                            menuExpanded,
                            showDeleteDialog,
                            showReceiptPrintBottomSheet,
                        )
                    },
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            cashFlowTabsAndPager(
                pagerState,
                tabs,
                scope,
                isRefreshing,
                selectedTab,
                refreshDetails,
                cashFlowTransactionData,
                refreshTransactions,
                cashFlowDetailsItem,
                direction,
                sourceCashFlowList,
                browseNavController,
                viewModel.cashFlowDetailData,
                paddingValues,
            )
        }
    }
    // Shown through showDeleteDialog, which the menu's delete item sets. It receives a one-element
    // id list and the type parameter, and onDone leaves the screen by navigating up the browse
    // graph.
    DeleteCashFlowDialog(
        showDialog = showDeleteDialog,
        direction = direction,
        cashFlowType = type,
        ids = mutableListOf(cashFlowId),
        onDone = { browseNavController.navigateUp() },
    )
    // Settings are looked up for the direction and the effective type, the same pair the bottom
    // sheet receives.
    val receiptPrintSettings = preferencesFKeys.cashFlowReceiptPrintSettings(
        direction = direction,
        cashFlowType = cashFlowDetailsItem?.type ?: type,
    )
    // Remembered on viewModel only; the two state holders it captures are remembered without keys,
    // so they stay the same for the screen's lifetime.
    val handleCashFlowReceiptPrint: (PrintType, PrintCashFlowReceiptRequest) -> Unit = remember(viewModel) {
        { printType, request -> onPrintReceipt(receiptPrintType, receiptPageType, viewModel, printType, request) }
    }
    // Prints only this entry, through a one-element id list; a chosen print type and request go to
    // handleCashFlowReceiptPrint.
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

/**
 * Builds the spec rows for the main entry and passes them, with header and source cards, to the
 * adaptive layout; blank text fields show as "-".
 */
@Composable
private fun CashFlowDetailsContent(
    cashFlow: CashFlowItemResponse,
    direction: CashFlowDirection,
    sourceList: List<CashFlowItemResponse>,
    isLoading: Boolean,
    onInvoiceClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit
) {
    val detailSpecs = buildList {
        add(
            DetailSpecItem(
                label = stringResource(TextKey.date),
                value = cashFlow.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY)
                    .ifBlank { "-" },
                icon = PhosphorIcons.Duotone.CalendarBlank,
            )
        )
        // Time comes from the same date value as the row above, formatted on its own.
        add(
            DetailSpecItem(
                label = stringResource(TextKey.time),
                value = cashFlow.date.getTimeFormat().ifBlank { "-" },
                icon = PhosphorIcons.Duotone.Clock,
            )
        )
        add(
            DetailSpecItem(
                label = stringResource(TextKey.details),
                value = cashFlow.description.ifBlank { "-" },
                icon = PhosphorIcons.Duotone.Note,
            )
        )
        // Formatted without the currency flag, while source cards pass currency = true.
        add(
            DetailSpecItem(
                label = stringResource(TextKey.amount),
                value = cashFlow.amountPrice.formatCurrency(),
                icon = PhosphorIcons.Duotone.CurrencyCircleDollar,
            )
        )
        add(
            DetailSpecItem(
                label = stringResource(TextKey.project),
                value = cashFlow.project.ifBlank { "-" },
                icon = PhosphorIcons.Duotone.Wrench,
            )
        )
        // Only CONTACT entries get an invoice row. An invoiceNumber of 0 shows "-" and 1024 shows
        // "1024". The value is clickable only when invoiceId is non-null, with a click lambda
        // remembered on the callback and id.
        if (cashFlow.type == CashFlowType.CONTACT) {
            add(
                DetailSpecItem(
                    label = stringResource(TextKey.invoice),
                    value = cashFlow.invoiceNumber.takeIf { it > 0 }?.toString() ?: "-",
                    icon = PhosphorIcons.Duotone.Hash,
                    onValueClick = cashFlow.invoiceId?.let { invoiceId ->
                        remember(onInvoiceClick, invoiceId) { { onInvoiceClick(invoiceId) } }
                    },
                )
            )
        }
    }

    // Narrow windows stack everything; wider ones put the cards beside the source list.
    AdaptiveDetailsLayout(
        narrow = { cashFlowDetailsWithSources(cashFlow, direction, isLoading, detailSpecs, sourceList, onContactClick) },
        mediumPrimary = { cashFlowDetailsWithoutSources(cashFlow, direction, isLoading, detailSpecs) },
        widePrimary = { cashFlowSourceListDetails(sourceList, onContactClick) },
    )
}

@Composable
private fun CashFlowHeaderCard(
    cashFlow: CashFlowItemResponse,
    direction: CashFlowDirection,
    isLoading: Boolean
) {
    // Joins the number title and the entry number; for RECEIVE, INCOME and number 42 it reads
    // number label, space, income label, ": 42". The single badge shows the type title.
    DetailHeaderCard(
        title = cashFlowNumberTitle(direction, cashFlow.type) + ": " + cashFlow.number,
        badges = listOf(
            DetailHeaderBadgeItem(
                text = cashFlowTypeTitle(direction, cashFlow.type),
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                backgroundColor = MaterialTheme.colorScheme.primaryContainer,
            )
        ),
        isLoading = isLoading
    )
}

// Lays out one card per cash flow source; the card index picks its palette.
@Composable
private fun CashFlowSourceListSection(
    sourceList: List<CashFlowItemResponse>,
    onContactClick: (Long) -> Unit
) {
    if (sourceList.isEmpty()) return

    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {
        sourceList.forEachIndexed { index, source ->
            CashFlowSourceCard(
                source = source,
                paletteIndex = index,
                onContactClick = onContactClick
            )
        }
    }
}

/**
 * Non-CONTACT sources show an account row, and sources with a contactId show a clickable contact
 * row. Details and amount rows are always added, the amount formatted with currency = true.
 */
@Composable
private fun CashFlowSourceCard(
    source: CashFlowItemResponse,
    paletteIndex: Int,
    onContactClick: (Long) -> Unit
) {
    DetailSpecsCard(
        items = buildList {
            if (source.type != CashFlowType.CONTACT)
                add(
                    DetailSpecItem(
                        label = stringResource(TextKey.account),
                        value = source.accountName.ifBlank { "-" },
                        icon = PhosphorIcons.Duotone.ListStar,
                    )
                )
            if (source.contactId != null)
                add(
                    DetailSpecItem(
                        label = stringResource(TextKey.contact),
                        value = contactDisplayName(source.contactName, source.contactAccountingCode),
                        icon = PhosphorIcons.Duotone.User,
                        onValueClick = source.contactId?.let { id ->
                            { onContactClick(id) }
                        },
                    )
                )
            add(
                DetailSpecItem(
                    label = stringResource(TextKey.details),
                    value = source.description.ifBlank { "-" },
                    icon = PhosphorIcons.Duotone.Note,
                )
            )
            add(
                DetailSpecItem(
                    label = stringResource(TextKey.amount),
                    value = source.amountPrice.formatCurrency(currency = true),
                    icon = PhosphorIcons.Duotone.CurrencyCircleDollar,
                )
            )
        },
    )
}

/* ---------------------------------------------------------------- */
/* Transactions content                                             */
/* ---------------------------------------------------------------- */
@Composable
private fun CashFlowTransactionsContent(
    cashFlowTransactionList: LazyPagingItems<CashFlowTransactionListItem>,
    onRefresh: () -> Unit
) {
    // Gives the transaction list the full page and passes the refresh callback straight through.
    CashFlowTransactionListContent(
        transactionList = cashFlowTransactionList,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
    )
}

// Title of a cash flow entry, chosen by its direction and type.
@Composable
private fun cashFlowTypeTitle(
    direction: CashFlowDirection,
    type: CashFlowType,
) = when (direction) {
    // RECEIVE with INCOME gives the income label; any other type under RECEIVE gives the receipt
    // label.
    CashFlowDirection.RECEIVE -> if (type == CashFlowType.INCOME) stringResource(TextKey.income) else stringResource(
        TextKey.receipt
    )

    // PAYMENT with COST gives the expense label; any other type under PAYMENT gives the payment
    // label.
    CashFlowDirection.PAYMENT -> if (type == CashFlowType.COST) stringResource(TextKey.expense) else stringResource(
        TextKey.payment
    )
}

/**
 * Puts the number label, a space and the type title together; the header card adds the entry
 * number after it.
 */
@Composable
private fun cashFlowNumberTitle(
    direction: CashFlowDirection,
    type: CashFlowType,
) = stringResource(TextKey.number) + " " + cashFlowTypeTitle(direction, type)

private val cashFlowDetailState: (
    MutableState<State<CashFlowDetailsDataResponse>>,
) -> State<CashFlowDetailsDataResponse> = { it.value }

private val cashFlowReceiptPrintState: (
    MutableState<State<FileResult>>,
) -> State<FileResult> = { it.value }

// Tab 0 shows the details, tab 1 the transactions; other tabs are not refreshed.
internal fun refreshTab(
    refreshDetails: () -> Unit,
    refreshTransactions: () -> Unit,
    tab: Int,
) = when (tab) {
    // The literal indices equal CASH_FLOW_VIEW_TAB_DETAILS and CASH_FLOW_VIEW_TAB_TRANSACTIONS;
    // tab 2, for example, falls to else and does nothing.
    0 -> refreshDetails()
    1 -> refreshTransactions()
    else -> Unit
}

private val tabRefreshClick: (
    MutableState<Int>,
    refreshDetails: () -> Unit,
    refreshTransactions: () -> Unit,
) -> Unit = { tab, refreshDetails, refreshTransactions ->
    refreshTab(
        refreshDetails = refreshDetails,
        refreshTransactions = refreshTransactions,
        tab = tab.value,
    )
}

private val navigateSingleTopTrue: NavOptionsBuilder.() -> Unit = {
    launchSingleTop = true
    Unit
}

// Menu box for a cash flow: an overflow button and the popup menu with its four actions.
@Composable
private fun CashFlowViewMenu(
    cashFlowData: CashFlowItemResponse?,
    canSaveCashFlow: Boolean,
    canEditCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    canPrintCashFlow: Boolean,
    direction: CashFlowDirection,
    cashFlowId: Long,
    mainNavController: NavHostController,
    showMenu: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>,
    showReceiptPrintBottomSheet: MutableState<Boolean>
) {
    Box {
        AppBarButton(
            icon = DotsTwoOutlineVerticalBold,
            onClick = { showMenu.value = true },
            iconSize = 20.dp,
        )

        // Items are rebuilt on each recomposition with enabled flags from the permission checks;
        // expanded follows showMenu, and onDismiss sets it back to false.
        MyPopupMenu(
            menuItems = mutableListOf(
                PopUpMenuItem(
                    order = 1,
                    id = PopUpItem.PRINT_RECEIPT,
                    label = TextKey.print_receipt.stringResource(),
                    icon = PhosphorIcons.Regular.Printer,
                    color = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    hasBottomDivider = true,
                    enabled = canPrintCashFlow,
                    action = {
                        cashFlowData?.let {
                            // The sheet opens only after detail data exists; with no cashFlowData
                            // the click does nothing.
                            showReceiptPrintBottomSheet.value = true
                        }
                    }
                ),
                PopUpMenuItem(
                    order = 2,
                    id = PopUpItem.COPY_INVOICE,
                    label = TextKey.copy_row.stringResource(),
                    icon = PhosphorIcons.Regular.Copy,
                    color = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    enabled = canSaveCashFlow,
                    action = {
                        if (direction == CashFlowDirection.RECEIVE) {
                            // The copy passes the id as copyFromCashFlowId, so the form starts from
                            // this row's data instead of editing it. Any direction other than
                            // RECEIVE falls through to the payment form.
                            mainNavController.navigate(
                                route = Routes.OperationReceive(
                                    copyFromCashFlowId = cashFlowId
                                )
                            ) {
                                // popUpTo with inclusive = false pops everything above the
                                // CashFlow destination from the main back stack before pushing the
                                // form, so back from the copy form lands on CashFlow.
                                popUpTo<Routes.CashFlow> {
                                    inclusive = false
                                }
                            }
                        } else {
                            mainNavController.navigate(
                                route = Routes.OperationPayment(
                                    copyFromCashFlowId = cashFlowId
                                )
                            ) {
                                // Same back-stack handling as the RECEIVE branch, for the payment
                                // form.
                                popUpTo<Routes.CashFlow> {
                                    inclusive = false
                                }
                            }
                        }
                    }
                ),
                PopUpMenuItem(
                    order = 3,
                    id = PopUpItem.EDIT,
                    label = TextKey.edit.stringResource(),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    color = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    enabled = canEditCashFlow,
                    action = {
                        if (direction == CashFlowDirection.RECEIVE) {
                            // Editing passes cashFlowId and keeps the back stack, so going
                            // back returns to this view.
                            mainNavController.navigate(
                                route = Routes.OperationReceive(
                                    cashFlowId = cashFlowId
                                )
                            )
                        } else {
                            mainNavController.navigate(
                                route = Routes.OperationPayment(
                                    cashFlowId = cashFlowId
                                )
                            )
                        }
                    }
                ),
                PopUpMenuItem(
                    order = 4,
                    id = PopUpItem.DELETE,
                    label = TextKey.delete.stringResource(),
                    icon = PhosphorIcons.Regular.Trash,
                    color = MaterialTheme.colorScheme.error,
                    iconColor = MaterialTheme.colorScheme.error,
                    enabled = canDeleteCashFlow,
                    action = { showDeleteDialog.value = true }
                ),
            ),
            expanded = showMenu.value,
            onDismiss = { showMenu.value = false }
        )
    }
}

// Top bar of the cash flow view: navigates back in the browse graph and shows the given actions.
@Composable
private fun CashFlowViewTopBar(
    title: String,
    browseNavController: NavHostController,
    actions: @Composable () -> Unit
) {
    AppBar(
        title = title,
        onBackClick = { browseNavController.navigateUp() },
        showMoreButton = true, moreButtons = actions
    )
}

// Switches the pager to the tab that was clicked.
internal fun scrollToTab(coroutineScope: CoroutineScope, pagerState: PagerState, index: Int) {
    // animateScrollToPage suspends, so it runs in the screen's remembered scope. When the
    // animation settles, settledPage changes and the screen's effect updates the selected tab.
    coroutineScope.launch {
        pagerState.animateScrollToPage(index)
    }
}

/**
 * Shows LoadingView only when there is no item yet and a load is running, and EmptyDetailView when
 * there is no item otherwise, such as after a failed first load. With a cached item during a
 * reload, the content stays visible with isLoading true. Invoice and contact clicks push their
 * views on the browse graph.
 */
@Composable
private fun CashFlowDetailsPane(
    cashFlowData: CashFlowItemResponse?,
    direction: CashFlowDirection,
    sourceList: List<CashFlowItemResponse>,
    browseNavController: NavHostController,
    cashFlowDetailState: MutableState<State<CashFlowDetailsDataResponse>>
) {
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

/**
 * Page 0 wraps the details in pull-to-refresh. Page 1 is the transactions list with its own
 * refresh callback. Any other page composes nothing.
 */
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
    when (page) {
        0 -> PlatformPullToRefreshBox(
            modifier = Modifier.fillMaxSize(),
            isRefreshing = isRefreshing.value,
            onRefresh = remember(currentTab, refreshDetails) {
                {
                    // The spinner is shown only while the details tab is selected, but the details
                    // reload either way; the screen clears the flag once the detail state leaves
                    // Loading.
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

// Screen body below the top bar: the tab row followed by the pager holding the details and transactions pages.
@Composable
private fun cashFlowTabsAndPager(
    pagerState: PagerState,
    tabList: List<TabItem>,
    coroutineScope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    currentTab: MutableState<Int>,
    refreshDetails: () -> Unit,
    cashFlowTransactionList: LazyPagingItems<CashFlowTransactionListItem>,
    refreshTransactions: () -> Unit,
    cashFlowData: CashFlowItemResponse?,
    direction: CashFlowDirection,
    sourceList: List<CashFlowItemResponse>,
    browseNavController: NavHostController,
    cashFlowDetailState: MutableState<State<CashFlowDetailsDataResponse>>,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
    ) {
        // The highlighted tab follows currentPage, which moves during a swipe, while the screen's
        // selectedTab follows only settledPage; a click animates the pager to that tab.
        MyTab(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 10.dp),
            pagerState.currentPage,
            tabList,
            scrollable = false,
        ) { index ->
            scrollToTab(coroutineScope, pagerState, index)
        }
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            CashFlowViewPage(
                page,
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
            )
        }
    }
}

/**
 * Type and page size are stored before the request, so when HandlePrintState reads them they
 * belong to this request.
 */
private fun onPrintReceipt(
    receiptPrintType: MutableState<PrintType?>,
    receiptPageType: MutableState<PageType>,
    viewModel: CashFlowViewModel,
    printType: PrintType,
    request: PrintCashFlowReceiptRequest,
) {
    receiptPrintType.value = printType
    receiptPageType.value = request.pageType
    viewModel.printCashFlowReceipts(request = request)
}

/**
 * Header card, spec card and source cards in one column, used for the narrow layout.
 */
@Composable
private fun ColumnScope.cashFlowDetailsWithSources(
    cashFlow: CashFlowItemResponse,
    direction: CashFlowDirection,
    isLoading: Boolean,
    specs: List<DetailSpecItem>,
    sourceList: List<CashFlowItemResponse>,
    onContactClick: (Long) -> Unit,
) {
    CashFlowHeaderCard(
        cashFlow = cashFlow,
        direction = direction,
        isLoading = isLoading,
    )
    DetailSpecsCard(items = specs)
    CashFlowSourceListSection(
        sourceList = sourceList,
        onContactClick = onContactClick,
    )
}

/**
 * Header and spec card without source cards, used as the medium-width primary content.
 */
@Composable
private fun ColumnScope.cashFlowDetailsWithoutSources(
    cashFlow: CashFlowItemResponse,
    direction: CashFlowDirection,
    isLoading: Boolean,
    specs: List<DetailSpecItem>,
) {
    CashFlowHeaderCard(
        cashFlow = cashFlow,
        direction = direction,
        isLoading = isLoading,
    )
    DetailSpecsCard(items = specs)
}

/**
 * Source cards alone, used as the wide primary content; an empty list draws nothing.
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
