/*
 * Builds the cash-flow list screen for one direction and one cash-flow type, with two tabs (ALL
 * and ITEMS) that each have their own paged list, selection and sort. Route parameters go into the
 * view model through effects. The view model then supplies type, list type, paging flows, filters,
 * sort and print/export data back to the screen. A tab's paging list is only collected after the
 * tab has been visited. From then on it stays collected, and returning to that tab or resuming the
 * screen refreshes it. List view type and sort come from stored preferences, and unknown or blank
 * values fall back to defaults.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import com.garvatia.aino.security.membership.hasCashFlowPermission
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Matches the two CashFlowListType entries that cashFlowTabIndex and cashFlowListTypeForTab map to
 * indices 0 and 1.
 */
private const val CASH_FLOW_TAB_COUNT = 2

/**
 * Exhaustive `when`, so adding a CashFlowListType entry fails compilation here until it gets an
 * index.
 */
private fun cashFlowTabIndex(cashFlowListType: CashFlowListType): Int =
    when (cashFlowListType) {
        CashFlowListType.ALL -> 0
        CashFlowListType.ITEMS -> 1
    }

/**
 * Only index 0 gives ALL; every other value, such as 1, 5 or -1, gives ITEMS, so cashFlowTabIndex
 * followed by this function returns the original type.
 */
private fun cashFlowListTypeForTab(tabIndex: Int): CashFlowListType =
    if (tabIndex == 0) CashFlowListType.ALL else CashFlowListType.ITEMS

@Composable
fun CashFlowScreen(
    direction: CashFlowDirection,
    type: CashFlowType? = CashFlowType.CONTACT,
    viewModel: CashFlowViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    val printData by viewModel.printData
    val cashFlowReceiptPrintData by viewModel.cashFlowReceiptPrintData
    val exportExcelData by viewModel.exportExcelData
    val coroutineScope = rememberCoroutineScope()
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    val receiptPrintType = remember { mutableStateOf<PrintType?>(null) }
    val receiptPageType = remember { mutableStateOf(PageType.A4) }

    // Nullable Boolean held in rememberSaveable, so the print button's loading value survives
    // recreation; null is a third state besides true and false.
    val isPrintButtonLoading = rememberSaveable { mutableStateOf<Boolean?>(null) }
    val isReceiptPrintButtonLoading =
        rememberSaveable { mutableStateOf<Boolean?>(null) }
    val isExportExcelButtonLoading =
        rememberSaveable { mutableStateOf(false) }

    val showFilterBottomSheet = remember { mutableStateOf(false) }

    val showPrintBottomSheet = remember { mutableStateOf(false) }
    val showReceiptPrintBottomSheet = remember { mutableStateOf(false) }

    val showDeleteDialog = remember { mutableStateOf(false) }

    // The list print and the receipt print run as two separate pipelines, each with its own data,
    // loading flag, print type, page type and bottom-sheet dismissal.
    HandlePrintState(
        printData = printData,
        isPrintButtonLoading = isPrintButtonLoading,
        printType = printType.value,
        pageType = pageType.value,
        onPrintDismiss = remember { { showPrintBottomSheet.value = false } },
    )
    HandlePrintState(
        printData = cashFlowReceiptPrintData,
        isPrintButtonLoading = isReceiptPrintButtonLoading,
        printType = receiptPrintType.value,
        pageType = receiptPageType.value,
        onPrintDismiss = remember { { showReceiptPrintBottomSheet.value = false } },
    )
    HandleExcelState(
        exportExcelData = exportExcelData,
        isExportExcelButtonLoading = isExportExcelButtonLoading,
    )
    // Keyed on direction, so the view model only gets the direction again when the route's
    // direction changes.
    LaunchedEffect(direction) {
        viewModel.setCashFlowDirection(direction)
    }
    // A null type is passed through as is; the screen then reads the view model's cashFlowType
    // instead of this parameter.
    LaunchedEffect(type) {
        viewModel.setCashFlowType(type)
    }
    // The State objects themselves are kept so that remembered callbacks can read the current
    // values later without being rebuilt.
    val cashFlowTypeState = viewModel.cashFlowType
    val cashFlowListTypeState = viewModel.cashFlowListType
    val cashFlowType by cashFlowTypeState
    val cashFlowListType by cashFlowListTypeState

    // Selections are stored per tab and remembered on direction and type, so changing either
    // starts with empty maps. getOrPut creates a tab's list the first time that tab is composed.
    // Switching tabs keeps each tab's selection.
    val selectedIdsByListType = remember(direction, type) { mutableStateMapOf<CashFlowListType, SnapshotStateList<Long>>() }
    val selectedIds = selectedIdsByListType.getOrPut(cashFlowListType) { mutableStateListOf() }
    // Same per-tab scheme for the single id used by the delete confirmation, so each tab remembers
    // its own pending id.
    val selectedIdsByListTypeForId = remember(direction, type) { mutableStateMapOf<CashFlowListType, MutableState<Long?>>() }
    val selectedId = selectedIdsByListTypeForId.getOrPut(cashFlowListType) { mutableStateOf<Long?>(null) }
    // Starts with only the current tab marked, so the other tab's paging list is not collected
    // until the user opens it.
    val visitedCashFlowTabs = remember(direction, type) {
        mutableStateMapOf(cashFlowListType to true)
    }
    // Marks the tab on every switch; once a tab is true it stays true until direction or type
    // changes.
    LaunchedEffect(cashFlowListType) { visitedCashFlowTabs[cashFlowListType] = true }

    // Once ALL has been visited it keeps being collected even while ITEMS is shown, so its loaded
    // pages remain when the user switches back.
    val allCashFlowList = if (visitedCashFlowTabs[CashFlowListType.ALL] == true) {
        viewModel.getCashFlowDataPaging(
            direction = direction,
            cashFlowType = cashFlowType,
            cashFlowListType = CashFlowListType.ALL,
        ).collectAsLazyPagingItems()
    } else {
        null
    }
    val itemsCashFlowList = if (visitedCashFlowTabs[CashFlowListType.ITEMS] == true) {
        viewModel.getCashFlowDataPaging(
            direction = direction,
            cashFlowType = cashFlowType,
            cashFlowListType = CashFlowListType.ITEMS,
        ).collectAsLazyPagingItems()
    } else {
        null
    }
    // The active tab's list; it can only be null before that tab's visited flag is set.
    val cashFlowList = when (cashFlowListType) {
        CashFlowListType.ALL -> allCashFlowList
        CashFlowListType.ITEMS -> itemsCashFlowList
    }
    // Tracks which tabs have already shown their list once, so the effect below can tell a first
    // appearance from a return.
    val activatedCashFlowTabs = remember(direction, type) { mutableStateMapOf<CashFlowListType, Boolean>() }
    // Keyed on cashFlowList, so OnResume always refreshes the list of the tab shown at that
    // moment.
    val refreshActiveCashFlowTab = remember(cashFlowList) {
        {
            cashFlowList?.refresh()
        }
    }

    // A back press first clears the selection. With 3 rows selected, the first back empties the
    // selection and the second navigates up.
    val handleBackPress = remember(selectedIds, browseNavController) {
        {
            if (selectedIds.isNotEmpty()) {
                selectedIds.clear()
            } else {
                browseNavController.navigateUp()
            }
        }
    }

    PlatformBackHandler { handleBackPress() }

    // Paging errors are handled only for the visible tab's list.
    cashFlowList?.HandlePagingError()
    // First appearance of a tab only records it, because the new list loads anyway. A later return
    // refreshes it. Open ALL, which records ALL; switch to ITEMS, which records ITEMS; back to
    // ALL, which refreshes ALL.
    LaunchedEffect(cashFlowListType, cashFlowList) {
        val activeList = cashFlowList ?: return@LaunchedEffect
        if (activatedCashFlowTabs[cashFlowListType] == true) {
            activeList.refresh()
        } else {
            activatedCashFlowTabs[cashFlowListType] = true
        }
    }

    val isTheAllTable = cashFlowListType == CashFlowListType.ALL
    // True only for the ALL tab of the CONTACT type; it is passed to the screen content separately
    // from isTheAllTable.
    val isContactAllTable = cashFlowListType == CashFlowListType.ALL && cashFlowType == CashFlowType.CONTACT

    val filter = viewModel.getFilterConfigs(cashFlowType, cashFlowListType)
    val platform = getPlatform()
    val fallbackListViewType = defaultListViewTypeForPlatform(platform)
    // The view type is stored per direction, with the platform default both as the stored fallback
    // and as the initial value before the preference emits.
    val storedListViewType by preferencesHelper
        .getString(preferencesFKeys.cashFlowListViewType(direction), fallbackListViewType.name)
        .collectAsState(initial = fallbackListViewType.name)
    // A null, blank or unknown stored name falls back to the platform default, because valueOf
    // throws on unknown names and runCatching turns that into the default.
    val listViewType = storedListViewType
        ?.takeIf(String::isNotBlank)
        ?.let { stored -> runCatching { ListViewType.valueOf(stored) }.getOrDefault(fallbackListViewType) }
        ?: fallbackListViewType
    // The sort is stored per direction, type and tab, so each tab keeps its own order; it starts
    // as DATE_DESC until the preference emits.
    val storedOrderColumn by preferencesHelper
        .getString(preferencesFKeys.cashFlowListSort(direction, cashFlowType, cashFlowListType))
        .collectAsState(initial = CashFlowOrderColumn.DATE_DESC.name)
    // Same parsing as the view type: null, blank or an unrecognised name becomes DATE_DESC.
    val resolvedOrderColumn = storedOrderColumn
        ?.takeIf(String::isNotBlank)
        ?.let { stored -> runCatching { CashFlowOrderColumn.valueOf(stored) }.getOrDefault(CashFlowOrderColumn.DATE_DESC) }
        ?: CashFlowOrderColumn.DATE_DESC
    // Pushes the stored sort into the view model whenever the table or the stored value changes;
    // orderColumn below is read back from the view model.
    LaunchedEffect(cashFlowType, cashFlowListType, resolvedOrderColumn) {
        viewModel.setOrderColumn(cashFlowType, cashFlowListType, resolvedOrderColumn)
    }
    val featureComingSoonText = stringResource(TextKey.feature_coming_soon)
    // Each action is checked separately against the access profile for this direction and type,
    // with the action named by the last argument.
    val canSaveCashFlow = hasCashFlowPermission(businessValue.accessProfile, direction, cashFlowType, "save")
    val canEditCashFlow = hasCashFlowPermission(businessValue.accessProfile, direction, cashFlowType, "edit")
    val canDeleteCashFlow = hasCashFlowPermission(businessValue.accessProfile, direction, cashFlowType, "delete")
    val canPrintCashFlow = hasCashFlowPermission(businessValue.accessProfile, direction, cashFlowType, "print")
    val canExportExcelCashFlow = hasCashFlowPermission(businessValue.accessProfile, direction, cashFlowType, "excel")
    // Rebuilt whenever either tab's paging list changes, so keys are computed from the current
    // lists.
    val cashFlowItemKey = remember(allCashFlowList, itemsCashFlowList) {
        { index: Int -> listItemKey(allCashFlowList, itemsCashFlowList, index) }
    }
    val onListTypeChange = remember(viewModel) {
        { listType: CashFlowListType -> changeListType(viewModel, listType) }
    }
    val orderColumn = viewModel.getOrderColumn(cashFlowType, cashFlowListType)
    val onListViewTypeChange = remember(coroutineScope, preferencesHelper, preferencesFKeys, direction) {
        { listViewType: ListViewType -> changeListViewType(coroutineScope, preferencesHelper, preferencesFKeys, direction, listViewType) }
    }
    // Receives the type and list-type State objects rather than their values, so a remembered
    // lambda applies the sort to whatever table is current when clicked.
    val onOrderByChange = remember(
        viewModel,
        coroutineScope,
        cashFlowTypeState,
        cashFlowListTypeState,
        preferencesHelper,
        preferencesFKeys,
        direction,
    ) {
        { column: CashFlowOrderColumn -> changeOrderColumn(viewModel, coroutineScope, cashFlowTypeState, cashFlowListTypeState, preferencesHelper, preferencesFKeys, direction, column) }
    }
    val onCashFlowItemClick = remember(browseNavController, direction) {
        { item: CashFlowItemResponse -> openCashFlowItem(browseNavController, direction, item) }
    }
    val onEditClick = remember(browseNavController) {
        { id: Long -> openEditCashFlow(browseNavController, id) }
    }
    val onViewClick = remember(browseNavController) {
        { id: Long -> openViewCashFlow(browseNavController, id) }
    }
    val onCopyClick = remember(browseNavController) {
        { id: Long -> openCopyCashFlow(browseNavController, id) }
    }
    // Keyed on the current tab's selectedId holder, so a delete from the ITEMS tab stores its id
    // in that tab's holder.
    val onDeleteClick = remember(selectedId) {
        { id: Long -> confirmCashFlowDelete(showDeleteDialog, selectedId, id) }
    }
    val onPrintClick = remember(direction, mainNavController) {
        { id: Long -> openPrintCashFlow(direction, mainNavController, id) }
    }
    val onReceiptPrintClick = remember(direction, mainNavController) {
        { id: Long -> openReceiptPrintCashFlow(direction, mainNavController, id) }
    }
    // Exports the current tab's selection; the key changes with selectedIds, so a tab switch
    // rebinds it to the other tab's list.
    val onExportExcelClick = remember(viewModel, selectedIds) {
        { viewModel.cashFlowExportExcel(selectedIds) }
    }
    // Shows a long info snackbar with the localized coming-soon text; it is rebuilt if the text or
    // the snackbar host changes.
    val onComingSoonClick = remember(mySnackBar, featureComingSoonText) {
        {
            mySnackBar.showInfoSnackbar(
                message = featureComingSoonText,
                duration = StackedSnackbarDuration.Long,
            )
        }
    }
    // All state holders and callbacks are passed down. The filter, print and delete UI state is
    // handed over through cashFlowScreenContent with the same holders, so both sides share one
    // value.
    CashFlowContent(
        cashFlowList = cashFlowList,
        listItemKey = cashFlowItemKey,
        direction = direction,
        selectedIds = selectedIds,
        cashFlowType = cashFlowType,
        cashFlowListType = cashFlowListType,
        onListTypeChange = onListTypeChange,
        listViewType = listViewType,
        orderColumn = orderColumn,
        showFilterBottomSheet = showFilterBottomSheet,
        showPrintBottomSheet = showPrintBottomSheet,
        showReceiptPrintBottomSheet = showReceiptPrintBottomSheet,
        isExportExcelButtonLoading = isExportExcelButtonLoading.value,
        canSaveCashFlow = canSaveCashFlow,
        canEditCashFlow = canEditCashFlow,
        canDeleteCashFlow = canDeleteCashFlow,
        canPrintCashFlow = canPrintCashFlow,
        canExportExcelCashFlow = canExportExcelCashFlow,
        onListViewTypeChange = onListViewTypeChange,
        onOrderColumnChange = onOrderByChange,
        onBackClick = { handleBackPress() },
        onItemClick = onCashFlowItemClick,
        onEditClick = onEditClick,
        onViewClick = onViewClick,
        onCopyClick = onCopyClick,
        onDeleteClick = onDeleteClick,
        onPrintClick = onPrintClick,
        onReceiptPrintClick = onReceiptPrintClick,
        onExportExcelClick = onExportExcelClick,
        onComingSoonClick = onComingSoonClick,
        screenContent = {
            cashFlowScreenContent(
                showFilterBottomSheet = showFilterBottomSheet,
                isContactAllTable = isContactAllTable,
                filter = filter,
                viewModel = viewModel,
                cashFlowTypeState = cashFlowTypeState,
                cashFlowListTypeState = cashFlowListTypeState,
                showPrintBottomSheet = showPrintBottomSheet,
                preferencesFKeys = preferencesFKeys,
                direction = direction,
                isPrintButtonLoading = isPrintButtonLoading,
                isTheAllTable = isTheAllTable,
                selectedIds = selectedIds,
                showReceiptPrintBottomSheet = showReceiptPrintBottomSheet,
                isReceiptPrintButtonLoading = isReceiptPrintButtonLoading,
                showDeleteDialog = showDeleteDialog,
                cashFlowList = cashFlowList,
                printType = printType,
                pageType = pageType,
                receiptPrintType = receiptPrintType,
                receiptPageType = receiptPageType,
                selectedId = selectedId,
            )
        },
        platform = platform,
    )

    // On resume, only the visible tab is refreshed; a tab that is collected but hidden is
    // refreshed when the user returns to it.
    OnResume { refreshActiveCashFlowTab() }
}
