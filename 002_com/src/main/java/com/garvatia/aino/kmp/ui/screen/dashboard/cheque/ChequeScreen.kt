/*
 * Shows the paid or received cheque lists as a tabbed, paged screen, plus a smaller picker for
 * received cheques built on the same view model. ChequeScreen reads the stored view type and sort
 * from preferences and writes the sort into the view model's order filter. It collects one paging
 * list per status tab, but only once that tab has been opened, and hands everything to
 * ChequeContent. ChequeContent keeps a HorizontalPager and the selected cheque status in step in
 * both directions, and each pager page draws its tab's list as a table or as list rows. The tab
 * mapping functions must stay mirror images of each other and match the label order built in
 * chequeContentPadding. Print, Excel export, filter and sort choices go back into the view model
 * or preferences, which then drive the next recomposition.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeSort
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeSort
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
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
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import androidx.compose.foundation.pager.PagerScope
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.component.LoadingView
import androidx.paging.compose.itemKey
import androidx.paging.filter
import com.garvatia.aino.kmp.ui.component.matchesReceivedChequeDropdownQuery
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import kotlin.ranges.coerceIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.Table
import kotlinx.coroutines.flow.map
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnStatusContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.isBeforeNow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.VerticalDivider
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.component.ClickBox
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.offset
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.model.TabItem
import androidx.compose.animation.animateColorAsState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults.SecondaryIndicator
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.DisposableEffect
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowContent
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import com.adamglin.phosphoricons.regular.Alarm
import com.adamglin.phosphoricons.regular.Hash
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.ListItemLinkText
import com.garvatia.aino.kmp.ui.utils.getDaysUntil
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.platform.getBankDetails
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet

// Cheque screen helpers: functions that map cheque directions and tabs, and build the
// table columns, filter options, sort options and hidden print column ids for the cheque list.

private fun chequeTabCount(direction: CashFlowDirection): Int = when (direction) {
    // Must equal the number of tab labels built for this direction in chequeContentPadding and the
    // highest index chequeTypeForTab maps, plus one; the pager's page count comes from here.
    CashFlowDirection.PAYMENT -> 3
    CashFlowDirection.RECEIVE -> 7
}

// Tab 0 is the "all" tab, used when no status is selected.
private fun chequeTabIndex(direction: CashFlowDirection, chequeType: ChequeStatus?): Int = when (direction) {
    // Payment has no tab for the regular, in-collection, returned or spent statuses, so those land
    // on tab 0; ChequeContent's settled-page effect then reports null back as the selected type.
    CashFlowDirection.PAYMENT -> when (chequeType) {
        ChequeStatus.OVERDUE -> 1
        ChequeStatus.COLLECTED -> 2
        else -> 0
    }
    // Receive indices follow the tab label order: all, normal, overdue, in collection, collected,
    // refunded, endorsed. For example, RETURNED gives 5, and chequeTypeForTab(RECEIVE, 5) gives
    // RETURNED back.
    CashFlowDirection.RECEIVE -> when (chequeType) {
        ChequeStatus.OVERDUE -> 2
        ChequeStatus.COLLECTED -> 4
        ChequeStatus.REGULAR -> 1
        ChequeStatus.IN_COLLECTION -> 3
        ChequeStatus.RETURNED -> 5
        ChequeStatus.SPENT -> 6
        else -> 0
    }
}

/**
 * Inverse of chequeTabIndex for every status that has a tab. Index 0 and any index with no branch
 * give null, which stands for the all tab.
 */
private fun chequeTypeForTab(direction: CashFlowDirection, tabIndex: Int): ChequeStatus? = when (direction) {
    CashFlowDirection.PAYMENT -> when (tabIndex) {
        1 -> ChequeStatus.OVERDUE
        2 -> ChequeStatus.COLLECTED
        else -> null
    }
    CashFlowDirection.RECEIVE -> when (tabIndex) {
        1 -> ChequeStatus.REGULAR
        2 -> ChequeStatus.OVERDUE
        3 -> ChequeStatus.IN_COLLECTION
        4 -> ChequeStatus.COLLECTED
        5 -> ChequeStatus.RETURNED
        6 -> ChequeStatus.SPENT
        else -> null
    }
}

/**
 * Builds the access-profile permission name; for example RECEIVE with "print" gives
 * "received_cheque.print".
 */
private fun chequePermissionKey(direction: CashFlowDirection, action: String): String = when (direction) {
    CashFlowDirection.PAYMENT -> "paid_cheque.$action"
    CashFlowDirection.RECEIVE -> "received_cheque.$action"
}

/**
 * Lists every column of the direction's enum in declaration order, minus those the display config
 * hides. The table header is built from this list, and the row cells in ChequeListContent filter
 * the same entries the same way, so headers and cells line up.
 */
fun chequeTableColumns(
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): List<TableColumn> = when (direction) {
    CashFlowDirection.PAYMENT -> PaymentChequeColumn.entries
        .filterNot { displayConfig.hiddenPaymentColumns.contains(it) }
        .map { it as TableColumn }
        .toMutableList()
    CashFlowDirection.RECEIVE -> ReceiveChequeColumn.entries
        .filterNot { displayConfig.hiddenReceiveColumns.contains(it) }
        .map { it as TableColumn }
        .toMutableList()
}

/**
 * Keeps only filters whose field type is not FilterFiledType.NONE and that the config does not
 * hide; the rest never appear in the filter bottom sheet.
 */
fun chequeFilterOptions(
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): List<Filter> = when (direction) {
    CashFlowDirection.PAYMENT -> PaymentChequeFilter.entries
        .filter { it.filterType != FilterFiledType.NONE && !displayConfig.hiddenPaymentFilters.contains(it) }
        .map { it as Filter }
        .toMutableList()
    CashFlowDirection.RECEIVE -> ReceiveChequeFilter.entries
        .filter { it.filterType != FilterFiledType.NONE && !displayConfig.hiddenReceiveFilters.contains(it) }
        .map { it as Filter }
        .toMutableList()
}

/**
 * Sort options offered in the sort dropdown, in enum order, minus those the config hides.
 */
fun chequeSortOptions(
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): List<TableSort> = when (direction) {
    CashFlowDirection.PAYMENT -> PaymentChequeSort.entries
        .filterNot { displayConfig.hiddenPaymentSorts.contains(it) }
        .map { it as TableSort }
        .toMutableList()
    CashFlowDirection.RECEIVE -> ReceiveChequeSort.entries
        .filterNot { displayConfig.hiddenReceiveSorts.contains(it) }
        .map { it as TableSort }
        .toMutableList()
}

/**
 * True when some offered sort uses the column as its ascending or descending variant. A sort entry
 * removed through hiddenPaymentSorts or hiddenReceiveSorts therefore reports false for both of its
 * columns.
 */
fun isChequeOrderVisible(
    direction: CashFlowDirection,
    orderColumn: ChequeOrderColumn,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): Boolean = chequeSortOptions(direction, displayConfig).any { sort ->
    sort.sortASC == orderColumn || sort.sortDESC == orderColumn
}

/**
 * Print columns are identified by enum ordinal, so reordering the column enums changes these ids.
 * A hidden column declared third in its enum yields {2}, and an empty hidden set yields an empty
 * set.
 */
fun chequeHiddenPrintColumnIds(
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): Set<Int> = when (direction) {
    CashFlowDirection.PAYMENT -> displayConfig.hiddenPaymentColumns.map { it.ordinal }.toSet()
    CashFlowDirection.RECEIVE -> displayConfig.hiddenReceiveColumns.map { it.ordinal }.toSet()
}

/**
 * Works out the per-direction preference keys, the stored view type and sort, and which tab lists
 * to collect, then passes them with navigation and view model callbacks to ChequeContent.
 * Everything here is recomputed on each recomposition from view model and preference state.
 */
@Composable
fun ChequeScreen(
    direction: CashFlowDirection,
    initialChequeType: ChequeStatus? = null,
    viewModel: ChequeViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    businessValue: BusinessValue = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
) {
    // Runs during composition so the view model is switched to this direction before the status,
    // filters and paging flows below are read for it; the check avoids a call on every
    // recomposition.
    if (viewModel.chequeDirection.value != direction) {
        viewModel.setChequeDirection(direction)
    }
    // Selected cheque status for this direction; null stands for the all tab. It drives the active
    // tab, the filter set and the choice of the overdue sort key.
    val chequeStatus by viewModel.getChequeTypeState(direction)
    val printData by viewModel.printData
    val exportExcelData by viewModel.exportExcelData
    // Map from each filter to its mutable value holder for the current direction and status; both
    // the order filter sync below and the filter bottom sheet write into it.
    val filter = viewModel.getFilterConfigs(direction, chequeStatus)
    val coroutineScope = rememberCoroutineScope()

    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    val isPrintButtonLoading = remember { mutableStateOf<PrintType?>(null) }
    // Saveable, so the export spinner flag survives configuration changes, unlike the other flags
    // here, which start again as false or null.
    val isExportExcelButtonLoading = rememberSaveable { mutableStateOf(false) }
    val filterBottomSheet = remember { mutableStateOf(false) }
    val printBottomSheet = remember { mutableStateOf(false) }
    // Applies a status passed by the caller, such as an overdue shortcut, once per direction and
    // status pair; a null initial type leaves the view model's current selection as it is.
    LaunchedEffect(direction, initialChequeType) {
        initialChequeType?.let { viewModel.setChequeType(direction, it) }
    }

    // The trailing lambda closes the print sheet; the current print type and page type are passed
    // along with the loading flag.
    printData.HandlePrintState(
        isPrintButtonLoading,
        printType.value,
        pageType.value,
    ) { printBottomSheet.value = false }

    exportExcelData.HandleExcelState(
        isExportExcelButtonLoading,
    )
    // The OrderColumn filter entry carries the active sort name into the view model's filter map.
    val checkFilter = when (direction) {
        CashFlowDirection.PAYMENT -> PaymentChequeFilter.OrderColumn
        CashFlowDirection.RECEIVE -> ReceiveChequeFilter.OrderColumn
    }
    val platform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    // Each direction has its own keys for view type, list sort and overdue sort, so a change in
    // one list never alters the other list's stored choices.
    val listViewTypeKey = when (direction) {
        CashFlowDirection.PAYMENT -> preferencesFKeys.paidChequeListViewType
        CashFlowDirection.RECEIVE -> preferencesFKeys.receivedChequeListViewType
    }
    val listOrderKey = when (direction) {
        CashFlowDirection.PAYMENT -> preferencesFKeys.paidChequeListSort
        CashFlowDirection.RECEIVE -> preferencesFKeys.receivedChequeListSort
    }
    val overdueOrderKey = when (direction) {
        CashFlowDirection.PAYMENT -> preferencesFKeys.paidOverdueChequeListSort
        CashFlowDirection.RECEIVE -> preferencesFKeys.receivedOverdueChequeListSort
    }
    // The overdue sort key is used only when the screen was opened for overdue and overdue is
    // still selected; reaching the overdue tab by swiping or tapping keeps the regular list sort.
    val isOverdueSelected = initialChequeType == ChequeStatus.OVERDUE && chequeStatus == ChequeStatus.OVERDUE
    val orderKey = if (isOverdueSelected) overdueOrderKey else listOrderKey
    // Starts from the platform default name until the stored value is emitted.
    val savedViewTypeName by preferencesHelper.getString(
        listViewTypeKey,
        defaultListViewType.name,
    ).collectAsState(defaultListViewType.name)
    // A blank name, or one that matches no ListViewType entry, falls back to the platform default
    // instead of throwing.
    val currentListViewType = if (savedViewTypeName.isBlank()) {
        defaultListViewType
    } else {
        runCatching { ListViewType.valueOf(savedViewTypeName) }.getOrDefault(defaultListViewType)
    }
    val defaultOrderColumn = ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC
    // Both sorts are always collected, whichever key is in use, so the overdue fallback and the
    // copy effect below can read the list sort.
    val savedListOrderName by preferencesHelper.getString(listOrderKey).collectAsState("")
    val savedOverdueOrderName by preferencesHelper.getString(overdueOrderKey).collectAsState("")
    // The overdue shortcut falls back to the regular list sort until it has its own
    val savedOrderName = if (isOverdueSelected) {
        // Example: with overdue selected, an empty overdue value and a stored list sort of
        // BRANCH_ASC, the name used is BRANCH_ASC.
        savedOverdueOrderName.ifBlank { savedListOrderName }
    } else {
        savedListOrderName
    }
    // A blank name, or one that matches no ChequeOrderColumn entry, resolves to
    // FOLLOW_UP_PRIORITY_DESC.
    val savedOrderColumn = if (savedOrderName.isBlank()) {
        defaultOrderColumn
    } else {
        runCatching { ChequeOrderColumn.valueOf(savedOrderName) }.getOrDefault(defaultOrderColumn)
    }
    val currentOrderColumn = savedOrderColumn

    // The first time overdue is shown without a sort of its own, this copies a valid list sort
    // into the overdue key. After that, list sort changes no longer carry over to overdue. A blank
    // or unknown list sort name copies nothing.
    LaunchedEffect(isOverdueSelected, overdueOrderKey, savedOverdueOrderName, savedListOrderName) {
        if (isOverdueSelected && savedOverdueOrderName.isBlank()) {
            runCatching { ChequeOrderColumn.valueOf(savedListOrderName) }
                .getOrNull()
                ?.let { preferencesHelper.setString(overdueOrderKey, it.name) }
        }
    }
    // Branch sorting is not offered for payment cheques
    val filterOrderColumn = if (
        direction == CashFlowDirection.PAYMENT &&
        (currentOrderColumn == ChequeOrderColumn.BRANCH_ASC ||
            currentOrderColumn == ChequeOrderColumn.BRANCH_DESC)
    ) {
        // Example: payment with a stored BRANCH_DESC sorts by FOLLOW_UP_PRIORITY_DESC; the stored
        // preference itself is not rewritten.
        defaultOrderColumn
    } else {
        currentOrderColumn
    }
    // Writes the resolved sort into the order filter during composition. Comparing first means the
    // state is written only when the sort has actually changed, not on every recomposition. If the
    // map has no entry for checkFilter, nothing is written.
    if (filter[checkFilter]?.value?.value != filterOrderColumn.name) {
        filter[checkFilter]?.value?.value = filterOrderColumn.name
    }
    // Derived from the selected status, so a tab change takes effect through the view model's
    // status and not through the pager alone.
    val activeTabIndex = chequeTabIndex(direction, chequeStatus)
    val tabCount = chequeTabCount(direction)
    // Paging data is only collected for tabs that have been opened at least once
    var loadedTabIndices by remember(direction) { mutableStateOf(setOf(activeTabIndex)) }
    // Adds each newly active tab. The set only grows until the direction changes, when
    // remember(direction) starts it again from the active tab alone.
    LaunchedEffect(direction, activeTabIndex) {
        if (activeTabIndex !in loadedTabIndices) {
            loadedTabIndices += activeTabIndex
        }
    }
    // Each tab collects its own paging flow for its status, so switching tabs keeps each opened
    // list's loaded items. Tabs never opened stay null, and their pager page shows a loader.
    val chequeListTab0 = if (0 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 0))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    // The tabCount guards keep payment, which has three tabs, from collecting indices 3 to 6.
    val chequeListTab1 = if (tabCount > 1 && 1 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 1))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab2 = if (tabCount > 2 && 2 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 2))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab3 = if (tabCount > 3 && 3 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 3))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab4 = if (tabCount > 4 && 4 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 4))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab5 = if (tabCount > 5 && 5 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 5))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab6 = if (tabCount > 6 && 6 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 6))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    // Indices past 5 fall to tab 6; chequeTabIndex only returns values from 0 to 6.
    val currentChequeList = when (activeTabIndex) {
        0 -> chequeListTab0
        1 -> chequeListTab1
        2 -> chequeListTab2
        3 -> chequeListTab3
        4 -> chequeListTab4
        5 -> chequeListTab5
        else -> chequeListTab6
    }
    // Records which statuses have already been shown in this direction; it starts empty again when
    // the direction changes.
    val initializedTabs = remember(direction) { mutableStateMapOf<ChequeStatus?, Boolean>() }
    // Remembered per list object, so OnResume refreshes whichever list is active at that moment.
    val refreshActiveChequeTab = remember(currentChequeList) { { currentChequeList?.refresh() } }
    currentChequeList?.HandlePagingError()
    // The first visit of a status only marks it; later visits refresh its list
    LaunchedEffect(direction, chequeStatus, currentChequeList) {
        // A tab whose list is not collected yet is skipped; the effect runs again once the list
        // appears, because the list is one of its keys.
        val selectedList = currentChequeList ?: return@LaunchedEffect
        // Example: open Overdue, which is only marked because its first load has just started;
        // switch to All; return to Overdue. The flag is now true, so that list refreshes.
        if (initializedTabs[chequeStatus] == true) {
            selectedList.refresh()
        } else {
            initializedTabs[chequeStatus] = true
        }
    }
    // Resolved here because the snackbar callback below runs outside composition and cannot read
    // resources.
    val comingSoonStr = stringResource(TextKey.feature_coming_soon)
    // Checked against the access profile through chequePermissionKey, such as "paid_cheque.print"
    // for payments; the results set the enabled state of the print and Excel menu entries.
    val hasPrintPermission =
        businessValue.accessProfile.hasPermission(chequePermissionKey(direction, "print"))
    val hasExcelPermission =
        businessValue.accessProfile.hasPermission(chequePermissionKey(direction, "excel"))

    ChequeContent(
        direction = direction,
        activeChequeList = currentChequeList,
        chequeListForTab = { index ->
            when (index) {
                0 -> chequeListTab0
                1 -> chequeListTab1
                2 -> chequeListTab2
                3 -> chequeListTab3
                4 -> chequeListTab4
                5 -> chequeListTab5
                else -> chequeListTab6
            }
        },
        chequeType = chequeStatus,
        onChequeTypeClick = { newStatus ->
            viewModel.setChequeType(direction, newStatus)
        },
        listViewType = currentListViewType,
        orderColumn = filter[checkFilter]?.value?.value.let { name ->
            if (name.isNullOrBlank()) {
                defaultOrderColumn
            } else {
                runCatching { ChequeOrderColumn.valueOf(name) }.getOrDefault(defaultOrderColumn)
            }
        },
        showFilterBottomSheet = filterBottomSheet,
        showPrintBottomSheet = printBottomSheet,
        moreButtonLoading = isExportExcelButtonLoading.value,
        canPrintCheque = hasPrintPermission,
        canExportExcelCheque = hasExcelPermission,
        onViewChangeClick = { selected ->
            coroutineScope.onViewTypeSelected(preferencesHelper, listViewTypeKey, selected)
        },
        onSortItemClick = { selected ->
            coroutineScope.launch {
                preferencesHelper.setString(orderKey, selected.name)
            }
        },
        onBackClick = { browseNavController.navigateUp() },
        onItemClick = { cheque -> onChequeClick(browseNavController, direction, cheque) },
        onContactClick = { id -> onContactClick(browseNavController, id) },
        onBankClick = { id -> onSourceClick(browseNavController, id) },
        onExportExcelClick = { viewModel.chequeExportExcel() },
        onFutureUpdateClick = {
            mySnackBar.showInfoSnackbar(
                comingSoonStr,
                duration = StackedSnackbarDuration.Long
            )
        },
        bottomSheetContent = {
            FilterBottomSheet(
                show = filterBottomSheet,
                filterList = chequeFilterOptions(direction),
                filter = filter,
                onFilterChange = { filterValues -> filter.applyFilterValues(filterValues) },
            )
            PrintBottomSheet(
                show = printBottomSheet,
                columns = chequeTableColumns(direction),
                columnsPreferenceKey = if (direction == CashFlowDirection.PAYMENT) preferencesFKeys.paidChequeListPrintColumns else preferencesFKeys.receivedChequeListPrintColumns,
                pageTypePreferenceKey = if (direction == CashFlowDirection.PAYMENT) preferencesFKeys.paidChequeListPrintPageType else preferencesFKeys.receivedChequeListPrintPageType,
                defaultPageType = "A4_LANDSCAPE",
                isLoading = isPrintButtonLoading.value,
                onPrint = { type, pType, printColumnList ->
                    onPrint(printType, pageType, viewModel, type, pType, printColumnList)
                },
            )
        },
        platform = platform,
    )

    // Refreshes only the list active at resume time; other opened tabs refresh when they are next
    // shown, through the initializedTabs effect.
    OnResume {
        refreshActiveChequeTab()
    }
}

/**
 * Draws the screen shell: top bar, tab row with filter and sort controls, and a pager of cheque
 * lists. activeChequeList feeds only the top bar menu's empty-list check. Pages read their lists
 * through chequeListForTab, whose default throws when called, so any caller that composes pages
 * must pass it.
 */
@Composable
private fun ChequeContent(
    direction: CashFlowDirection,
    activeChequeList: LazyPagingItems<ChequeItemResponse>? = null,
    chequeListForTab: (Int) -> LazyPagingItems<ChequeItemResponse>? = {
        error("Provide chequeListForTab or activeChequeList")
    },
    chequeType: ChequeStatus? = null,
    onChequeTypeClick: (ChequeStatus?) -> Unit = { },
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: ChequeOrderColumn = ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    canPrintCheque: Boolean = true,
    canExportExcelCheque: Boolean = true,
    onViewChangeClick: (ListViewType) -> Unit = { },
    onSortItemClick: (ChequeOrderColumn) -> Unit = { },
    onBackClick: () -> Unit = { },
    onItemClick: (ChequeItemResponse) -> Unit = { },
    onContactClick: (Long) -> Unit = { },
    onBankClick: (Long) -> Unit = { },
    onExportExcelClick: () -> Unit = { },
    onFutureUpdateClick: () -> Unit = { },
    bottomSheetContent: @Composable () -> Unit = { },
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
    platform: Platform = Platform.UNKNOW
) {
    // Scope for the pager scrolls started by tab clicks.
    val scope = rememberCoroutineScope()
    val tabCount = chequeTabCount(direction)
    val activeTab = chequeTabIndex(direction, chequeType)
    // The pager starts on the selected status's tab, clamped to the page range; later status
    // changes move it through the effect below.
    val pagerState = rememberPagerState(initialPage = activeTab.coerceIn(0, tabCount - 1), pageCount = { tabCount })
    val currentChequeList = activeChequeList
    val popupSortShow = remember { mutableStateOf(false) }
    val mySnackBar = LocalSnackBarHostState.current
    // Resolved in composition so the menu actions, which run outside it, can show the warning
    // text.
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    // At MD width or narrower, the tab row spans the full width and the filter and sort buttons
    // move to their own row beneath it.
    val isCompactWidth = LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD)

    // Keep the pager on the tab of the selected cheque type
    LaunchedEffect(direction, activeTab) {
        // The check skips a needless scroll. Together with the type check in the next effect, it
        // stops the two effects from setting each other off in a loop.
        if (pagerState.currentPage != activeTab) {
            pagerState.scrollToPage(activeTab)
        }
    }

    // Report a settled tab change back as a cheque type selection
    LaunchedEffect(direction, pagerState.settledPage) {
        // Example for receive: settling on page 3 gives IN_COLLECTION, which is sent up only if it
        // differs from the current type; settling on page 0 sends null.
        val nextType = chequeTypeForTab(direction, pagerState.settledPage)
        if (nextType != chequeType) {
            onChequeTypeClick(nextType)
        }
    }

    // Built once here; chequeContentPadding places it either beside the tabs or on its own row.
    val filterAndShowButtons: @Composable () -> Unit = {
        ChequeContentActions(
            showFilterBottomSheet,
            direction,
            displayConfig,
            popupSortShow,
            orderColumn,
            listViewType,
            onSortItemClick,
            onViewChangeClick
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Limited to the content maximum width inside a full-size column that is centred
        // horizontally, so on wide windows the screen sits in the middle.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                ChequeTopBar(
                    direction,
                    onBackClick,
                    canPrintCheque,
                    showPrintBottomSheet,
                    currentChequeList,
                    mySnackBar,
                    emptyListExportWarning,
                    canExportExcelCheque,
                    onExportExcelClick,
                    moreButtonLoading
                )
            },
            containerColor = MaterialTheme.colorScheme.background,
            bottomBar = bottomSheetContent,
            content = {
                chequeContentPadding(
                    isCompactWidth,
                    pagerState,
                    direction,
                    scope,
                    filterAndShowButtons,
                    chequeListForTab,
                    listViewType,
                    displayConfig,
                    onItemClick,
                    onContactClick,
                    onBankClick,
                    platform,
                    it
                )
            }
        )
    }
}

/**
 * Lists regular received cheques with a text search and reports the tapped one through
 * onChequeSelected. A distinct viewModelKey asks Koin for a separate view model instance, so this
 * picker's filters stay apart from other users of the view model.
 */
@Composable
fun ChequeChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onChequeSelected: (ChequeItemResponse) -> Unit,
    viewModelKey: String? = null,
    viewModel: ChequeViewModel = koinViewModel(key = viewModelKey),
) {
    // Data is only collected once the chooser has been expanded at least once.
    val shouldCollect = remember { mutableStateOf(false) }

    // Sets the flag on the first expansion only; collapsing later does not clear it, so loaded
    // data is kept.
    LaunchedEffect(expanded) {
        if (expanded) shouldCollect.value = true
    }

    // Returns before any filters are read or paging flows created while the picker has never been
    // expanded; the flag and the effect above are already set up, so the next expansion starts
    // collection.
    if (!shouldCollect.value) return

    // Trimmed, so adding leading or trailing spaces does not start a new search.
    val normalizedSearchText = remember(searchText) { searchText.trim() }
    val filter = viewModel.getFilterConfigs(
        CashFlowDirection.RECEIVE,
        ChequeStatus.REGULAR,
    )
    // Writes the search into the Number and ContactName filters of the filter map for regular
    // received cheques.
    LaunchedEffect(normalizedSearchText, shouldCollect.value) {
        if (shouldCollect.value) {
            filter.applyReceivedChequeDropdownSearch(normalizedSearchText)
        }
    }
    // A new flow is created for each search text. When the text is not blank, each page is also
    // filtered in memory with matchesReceivedChequeDropdownQuery, so loaded items that do not
    // match are dropped.
    val chequeFlow = remember(viewModel, normalizedSearchText) {
        viewModel
            .getChequeDataPaging(CashFlowDirection.RECEIVE, ChequeStatus.REGULAR)
            .let { flow ->
                if (normalizedSearchText.isBlank()) flow
                else flow.map { pagingData -> pagingData.filter { it.matchesReceivedChequeDropdownQuery(normalizedSearchText) } }
            }
    }

    val chequeList = chequeFlow.collectAsLazyPagingItems()
    val lazyListState = rememberLazyListState()
    val platform = getPlatform()

    // A trigger of 0 never refreshes; each later change to a positive value refreshes the list
    // once.
    LaunchedEffect(refreshTrigger, shouldCollect.value) {
        if (shouldCollect.value && refreshTrigger > 0) {
            chequeList.refresh()
        }
    }

    // Always uses the list layout with the number segment shown, so several cheques of the same
    // contact can be told apart.
    Table(
        modifier = modifier.fillMaxSize()
            .background(color = MaterialTheme.colorScheme.surface),
        padding = 12.dp,
        lazyListState = lazyListState,
        list = chequeList,
        key = chequeList.itemKey { it.id },
        listViewType = ListViewType.LIST,
        onRefresh = { chequeList.refresh() },
        onRetry = { chequeList.retry() },
        emptyTitle = stringResource(TextKey.no_check_found),
        platform = platform,
        listContent = { item ->
            ChequeListItemContent(
                item = item,
                direction = CashFlowDirection.RECEIVE,
                showListNumberSegment = true,
                onItemClick = {
                    onChequeSelected(item)
                },
            )
        }
    )
}

// A query containing digits searches by cheque number, otherwise by contact name.
private fun Map<Filter, FilterMutableItem>.applyReceivedChequeDropdownSearch(query: String) {
    // Examples: "abc 12" gives number "12" and no contact query; "۱۲۳" gives "123"; "abc" gives no
    // number and contact "abc"; a blank query clears both filters.
    val normalizedQuery = query.trim()
    val numberQuery = normalizedQuery.toLatinDigitsOnly()
    val hasNumberQuery = numberQuery.isNotBlank()
    val contactQuery = normalizedQuery.takeIf { !hasNumberQuery }

    get(ReceiveChequeFilter.Number)?.apply {
        filterType.value = FilterType.CONTAINS
        // Null clears the number filter when the query has no digits.
        value.value = if (hasNumberQuery) numberQuery else null
    }

    get(ReceiveChequeFilter.ContactName)?.apply {
        filterType.value = FilterType.CONTAINS
        // At most one of the two filters holds a value, because the contact query is null whenever
        // digits were found.
        value.value = contactQuery?.takeIf { it.isNotBlank() }
    }
}

// Keeps only digits, converting Persian and Arabic-Indic digits to Latin ones.
private fun String.toLatinDigitsOnly(): String = buildString {
    // Each digit is shifted by its distance from its own script's zero: the Persian digit five is
    // five code points above Persian zero, so '0' plus 5 gives '5'. Every other character,
    // including spaces and dashes, is dropped, so "12-34" gives "1234".
    this@toLatinDigitsOnly.forEach { char ->
        when (char) {
            in '۰'..'۹' -> append(('0'.code + (char.code - '۰'.code)).toChar())
            in '٠'..'٩' -> append(('0'.code + (char.code - '٠'.code)).toChar())
            in '0'..'9' -> append(char)
        }
    }
}

/**
 * Draws one payment table cell for the given column. The when has no else branch, so each
 * PaymentChequeColumn entry needs a branch of its own.
 */
@Composable
private fun RowScope.PaymentChequeTableCell(
    column: PaymentChequeColumn,
    item: ChequeItemResponse,
    order: Int,
    isLast: Boolean,
    onItemClick: () -> Unit,
    onContactClick: (Long) -> Unit,
    onBankClick: (Long) -> Unit
) {
    when (column) {
        // Order is the one-based row position passed in, not a value from the cheque.
        PaymentChequeColumn.Order -> RowColumnTextContent(order.toString(), column = column, isLast = isLast)
        PaymentChequeColumn.Number -> RowColumnLinkContent(item.number, onClick = onItemClick, column = column, isLast = isLast)
        PaymentChequeColumn.SayyadNumber -> RowColumnTextContent(item.sayyadNumber, column = column, isLast = isLast)
        PaymentChequeColumn.Date -> {
            val date = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD)
            // A regular cheque whose date has already passed is drawn in the error color; a null
            // date makes the check false and keeps onSurface.
            val isDue = item.status == ChequeStateType.REGULAR && item.date?.date?.isBeforeNow() == true
            val color = if (isDue) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            RowColumnTextContent(date, color = color, column = column, isLast = isLast)
        }
        PaymentChequeColumn.AmountPrice -> RowColumnTextContent(item.amountPrice.formatCurrency(), column = column, isLast = isLast)
        PaymentChequeColumn.ContactName -> {
            val contactName = contactDisplayName(item.contactName, item.contactAccountingCode)
            // Clickable only when the cheque has a contact id. The lambda is remembered per
            // callback and id, so the cell does not get a new click handler on each recomposition.
            RowColumnLinkContent(contactName, onClick = item.contactId?.let { id -> remember(onContactClick, id) { { onContactClick(id) } } }, column = column, isLast = isLast)
        }
        PaymentChequeColumn.Bank -> {
            // For a display name N, branch "Central" and account "123", the text is "N - Central
            // (123)"; a blank branch or account part is left out.
            val bankName = buildString {
                append(sourceDisplayName(item.bankName, item.bankAccountingCode))
                if (item.bankBranch.isNotBlank()) append(" - ${item.bankBranch}")
                if (item.bankAccountNo.isNotBlank()) append(" (${item.bankAccountNo})")
            }
            RowColumnLinkContent(bankName, onClick = item.bankId?.let { id -> remember(onBankClick, id) { { onBankClick(id) } } }, column = column, isLast = isLast)
        }
        PaymentChequeColumn.Status -> {
            // The third element of the triple is the container color, passed as bgColor.
            val (title, color, bgColor) = getStatusDetails(item.status, CashFlowDirection.PAYMENT)
            RowColumnStatusContent(title, color, bgColor, columnConfig = column, isLast = isLast)
        }
        PaymentChequeColumn.RecordDate -> RowColumnTextContent(item.recordDate.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD), column = column, isLast = isLast)
        PaymentChequeColumn.Project -> RowColumnTextContent(item.project, column = column, isLast = isLast)
    }
}

/**
 * Unlike payment rows, the bank here is plain text without a link, and the branch has its own
 * column; there is no bank click callback.
 */
@Composable
private fun RowScope.ReceiveChequeTableCell(
    column: ReceiveChequeColumn,
    item: ChequeItemResponse,
    order: Int,
    isLast: Boolean,
    onItemClick: () -> Unit,
    onContactClick: (Long) -> Unit,
) {
    when (column) {
        ReceiveChequeColumn.Order -> RowColumnTextContent(content = order.toString(), column = column, isLast = isLast)

        ReceiveChequeColumn.Number -> RowColumnLinkContent(content = item.number, column = column, onClick = onItemClick, isLast = isLast)

        ReceiveChequeColumn.SayyadNumber -> RowColumnTextContent(content = item.sayyadNumber, column = column, isLast = isLast)

        ReceiveChequeColumn.Date -> {
            // Overdue regular cheques are shown in the error color
            val textColor = when {
                // The null check comes first, so a cheque without a date keeps onSurface and its
                // date is never compared.
                item.date != null && item.status == ChequeStateType.REGULAR && item.date!!.date.isBeforeNow() -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurface
            }

            RowColumnTextContent(
                content = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                column = column,
                textColor = textColor,
                isLast = isLast
            )
        }

        ReceiveChequeColumn.AmountPrice -> RowColumnTextContent(
            content = item.amountPrice.formatCurrency(),
            column = column,
            isLast = isLast
        )

        ReceiveChequeColumn.ContactName -> RowColumnLinkContent(
            content = contactDisplayName(item.contactName, item.contactAccountingCode),
            column = column,
            onClick = item.contactId?.let { id -> remember(id, onContactClick) { { onContactClick(id) } } },
            isLast = isLast
        )

        ReceiveChequeColumn.Bank -> RowColumnTextContent(
            content = sourceDisplayName(item.bankName, item.bankAccountingCode),
            column = column,
            isLast = isLast
        )

        ReceiveChequeColumn.Branch -> RowColumnTextContent(content = item.bankBranch, column = column, isLast = isLast)

        ReceiveChequeColumn.Status -> {
            // The destructured third value is the container color from getStatusDetails and is
            // passed as the background.
            val (title, color, textColor) = getStatusDetails(item.status, CashFlowDirection.RECEIVE)

            RowColumnStatusContent(
                text = title,
                color = color,
                background = textColor,
                columnConfig = column,
                isLast = isLast
            )
        }

        ReceiveChequeColumn.RecordDate -> RowColumnTextContent(
            content = item.recordDate.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
            column = column,
            isLast = isLast
        )

        ReceiveChequeColumn.Project -> RowColumnTextContent(content = item.project, column = column, isLast = isLast)
    }
}

/** Label, content colour and container colour for a cheque state. */
@Composable
fun getStatusDetails(status: ChequeStateType, direction: CashFlowDirection): Triple<String, Color, Color> {
    // The when has no else, so every ChequeStateType needs a branch. Only COLLECTED depends on
    // direction: payments read cleared, receipts read collected.
    return when (status) {
        ChequeStateType.REGULAR -> Triple(
            stringResource(TextKey.normal),
            LocalColorScheme.current.onNavyBlueContainer,
            LocalColorScheme.current.navyBlueContainer
        )

        ChequeStateType.COLLECTED -> Triple(
            stringResource(if (direction == CashFlowDirection.PAYMENT) TextKey.cleared else TextKey.collected),
            LocalColorScheme.current.onOliveGreenContainer,
            LocalColorScheme.current.oliveGreenContainer
        )

        ChequeStateType.IN_COLLECTION -> Triple(
            stringResource(TextKey.in_collection),
            LocalColorScheme.current.onOrangeContainer,
            LocalColorScheme.current.orangeContainer
        )

        ChequeStateType.SPENT -> Triple(
            stringResource(TextKey.endorsed),
            LocalColorScheme.current.onRosewoodContainer,
            LocalColorScheme.current.rosewoodContainer
        )

        ChequeStateType.RETURNED -> Triple(
            stringResource(TextKey.returned),
            LocalColorScheme.current.onGoldenBrownContainer,
            LocalColorScheme.current.goldenBrownContainer
        )
    }
}

/** Picks the paging list of the given tab; any index past 5 falls back to the last tab. */
private fun chequeListForTab(
    tab0ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab1ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab2ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab3ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab4ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab5ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab6ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab: Int
): LazyPagingItems<ChequeItemResponse> = when (tab) {
    0 -> tab0ChequeList
    1 -> tab1ChequeList
    2 -> tab2ChequeList
    3 -> tab3ChequeList
    4 -> tab4ChequeList
    5 -> tab5ChequeList
    else -> tab6ChequeList
}

private fun onChequeTypeSelected(
    viewModel: ChequeViewModel,
    direction: CashFlowDirection,
    type: ChequeStatus
) {
    viewModel.setChequeType(direction, type)
}

/** Stores the chosen list view type under the screen's preference key. */
private fun CoroutineScope.onViewTypeSelected(
    preferencesHelper: PreferencesHelper,
    viewTypePreferenceKey: String,
    viewType: ListViewType
) = launch {
    // Launches in the caller's scope and returns the Job; ChequeScreen sees the new value through
    // its preference flow.
    preferencesHelper.setString(viewTypePreferenceKey, viewType.name)
}

/** Stores the chosen sort column under the screen's preference key. */
private fun CoroutineScope.onSortSelected(
    preferencesHelper: PreferencesHelper,
    sortPreferenceKey: String,
    sort: ChequeOrderColumn
) = launch {
    preferencesHelper.setString(sortPreferenceKey, sort.name)
}

private fun onChequeClick(
    navController: NavHostController,
    direction: CashFlowDirection,
    cheque: ChequeItemResponse
) {
    // The direction is passed by name along with the cheque id.
    navController.navigate(Routes.ChequeView(cheque.id, direction.name))
}

private fun onContactClick(
    navController: NavHostController,
    contactId: Long,
) {
    navController.navigate(Routes.ContactView(contactId))
}

private fun onSourceClick(
    navController: NavHostController,
    sourceId: Long,
) {
    navController.navigate(Routes.SourceView(sourceId))
}

private fun Map<Filter, FilterMutableItem>.applyFilterValues(filterValues: Map<Filter, FilterMutableItem>) {
    // Only filters already in the target map are updated, and entries missing from filterValues
    // keep their values. The value, the second value and the filter type are copied together so
    // that ranges and match types stay consistent.
    filterValues.forEach { (filter, value) ->
        this[filter]?.value?.value = value.value.value
        this[filter]?.secondValue?.value = value.secondValue.value
        this[filter]?.filterType?.value = value.filterType.value
    }
}

private fun onPrint(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    viewModel: ChequeViewModel,
    type: PrintType,
    pType: PageType,
    printColumnList: List<PrintColumn>
) {
    // Both states are set before the print request, so HandlePrintState in ChequeScreen receives
    // the chosen print type and page type.
    printType.value = type
    pageType.value = pType
    viewModel.chequePrint(pType, printColumnList)
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
    }
}

// Row of filter, sort and view-type controls shown above the cheque content.
@Composable
private fun ChequeContentActions(
    showFilterBottomSheet: MutableState<Boolean>,
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig,
    popupSortShow: MutableState<Boolean>,
    orderColumn: ChequeOrderColumn,
    listViewType: ListViewType,
    onSortItemClick: (ChequeOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Opens the filter sheet that ChequeScreen composes in the Scaffold's bottom bar.
        FilterButton(onClick = { showFilterBottomSheet.value = true })

        Box(contentAlignment = Alignment.TopStart) {
            ShowButton(onClick = { popupSortShow.value = true })
            // Offers the visible sort options plus the list and table views. The as? cast ignores
            // any sort value that is not a ChequeOrderColumn.
            SortDropDown(
                popupShow = popupSortShow,
                sortList = chequeSortOptions(direction, displayConfig),
                listViewTypeList = mutableListOf(ListViewType.LIST, ListViewType.TABLE),
                currentSort = orderColumn,
                currentView = listViewType,
                onSortClick = { (it as? ChequeOrderColumn)?.let(onSortItemClick) },
                onViewChangeClick = onViewChangeClick
            )
        }
    }
}

// Menu of the cheque list: the print and Excel export entries, the more button
// and the popup that holds them.
@Composable
private fun ChequeMoreActions(
    canPrintCheque: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    currentChequeList: LazyPagingItems<ChequeItemResponse>?,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelCheque: Boolean,
    onExportExcelClick: () -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) {
    val offsetX = remember { Animatable(0f) }

    val more = PopUpMenuItem(
        order = 1,
        id = PopUpItem.EXPORT_AND_PRINT,
        label = stringResource(TextKey.export_and_print),
        icon = PhosphorIcons.Regular.Printer,
        color = MaterialTheme.colorScheme.onSurface,
        iconColor = MaterialTheme.colorScheme.onSurface,
        enabled = canPrintCheque,
        action = {
            if ((currentChequeList?.itemCount ?: 0) == 0) {
                mySnackBar.showWarningSnackbar(
                    title = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short
                )
            } else {
                showPrintBottomSheet.value = true
            }
        }
    )

    val export = PopUpMenuItem(
        order = 2,
        id = PopUpItem.EXPORT_TO_EXCEL,
        label = stringResource(TextKey.export_to_excel),
        icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
        color = MaterialTheme.colorScheme.onSurface,
        iconColor = MaterialTheme.colorScheme.onSurface,
        enabled = canExportExcelCheque,
        action = {
            if ((currentChequeList?.itemCount ?: 0) == 0) {
                mySnackBar.showWarningSnackbar(
                    title = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short
                )
            } else {
                onExportExcelClick()
            }
        }
    )

    // Print comes first and Excel second, matching their order values.
    val menuItems = mutableListOf(
        more,
        export,
    )

    Box {
        AppBarButton(
            modifier = Modifier.offset(x = offsetX.value.dp),
            backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
            iconColor = MaterialTheme.colorScheme.onSurface,
            onClick = {
                showMenu.value = true
            },
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
            isLoading = moreButtonLoading,
        )

        // The open state lives in showMenu, owned by ChequeTopBar; dismissing the menu clears it.
        MyPopupMenu(
            menuItems = menuItems,
            expanded = showMenu.value,
            onDismiss = {
                showMenu.value = false
            }
        )
    }
}

// Padded content of the cheque screen: the tab row with the filter buttons, then the pager of cheque lists.
@Composable
private fun chequeContentPadding(
    isCompactWidth: Boolean,
    pagerState: PagerState,
    direction: CashFlowDirection,
    coroutineScope: CoroutineScope,
    filterAndShowButtons: @Composable () -> Unit,
    chequeListForTab: (Int) -> LazyPagingItems<ChequeItemResponse>?,
    listViewType: ListViewType,
    displayConfig: ChequeListDisplayConfig,
    onItemClick: (ChequeItemResponse) -> Unit,
    onContactClick: (Long) -> Unit,
    onBankClick: (Long) -> Unit,
    platform: Platform,
    paddingValue: PaddingValues,
) {
    // Applies the Scaffold's inner padding so the content sits between the top bar and the bottom
    // bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 0.dp, end = 15.dp, bottom = if (isCompactWidth) 12.dp else 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Label order must match chequeTabIndex and chequeTypeForTab: three tabs for payment,
            // seven for receive.
            val tabs = when (direction) {
                CashFlowDirection.PAYMENT -> mutableListOf(
                    TabItem(stringResource(TextKey.all)),
                    TabItem(stringResource(TextKey.overdue)),
                    TabItem(stringResource(TextKey.cleared)),
                )

                CashFlowDirection.RECEIVE -> mutableListOf(
                    TabItem(stringResource(TextKey.all)),
                    TabItem(stringResource(TextKey.normal)),
                    TabItem(stringResource(TextKey.overdue)),
                    TabItem(stringResource(TextKey.in_collection)),
                    TabItem(stringResource(TextKey.collected)),
                    TabItem(stringResource(TextKey.refunded)),
                    TabItem(stringResource(TextKey.endorsed)),
                )
            }

            // On wide screens the tabs take the width left over beside the buttons.
            val modifier = if (isCompactWidth) Modifier.fillMaxWidth() else Modifier.weight(1f)

            MyTab(
                modifier = modifier,
                currentTab = pagerState.currentPage,
                tabList = tabs,
                scrollable = true,
                onClick = remember(coroutineScope, pagerState) {
                    { index -> coroutineScope.launch { scrollToChequeTab(pagerState, index) } }
                }
            )

            if (!isCompactWidth) {
                Spacer(Modifier.width(5.dp))
                filterAndShowButtons()
            }
        }

        if (isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, top = 0.dp, end = 15.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                filterAndShowButtons()
            }
        }

        // Every page the pager composes is drawn, including neighbours during a swipe; pages whose
        // tab has not been opened show a loader.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            chequePagerPage(
                chequeListForTab = chequeListForTab,
                direction = direction,
                listViewType = listViewType,
                displayConfig = displayConfig,
                onItemClick = onItemClick,
                onContactClick = onContactClick,
                onBankClick = onBankClick,
                platform = platform,
                pagerScope = this,
                page = page,
            )
        }
    }
}

// Top bar of the cheque list: back, the direction's title and the print and Excel menu.
@Composable
private fun ChequeTopBar(
    direction: CashFlowDirection,
    onBackClick: () -> Unit,
    canPrintCheque: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    currentChequeList: LazyPagingItems<ChequeItemResponse>?,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelCheque: Boolean,
    onExportExcelClick: () -> Unit,
    moreButtonLoading: Boolean,
) {
    // The menu open state is held here and passed down to ChequeMoreActions.
    val showMenu = remember { mutableStateOf(false) }
    AppBar(
        title = stringResource(if (direction == CashFlowDirection.PAYMENT) TextKey.issued_checks else TextKey.received_checks),
        onBackClick = onBackClick,
        showMoreButton = true,
    ) {
        ChequeMoreActions(
            canPrintCheque,
            showPrintBottomSheet,
            currentChequeList,
            mySnackBar,
            emptyListExportWarning,
            canExportExcelCheque,
            onExportExcelClick,
            moreButtonLoading,
            showMenu,
        )
    }
}

// One page of the cheque pager: the list of the page's tab, once that tab has been opened.
@Composable
private fun chequePagerPage(
    chequeListForTab: (Int) -> LazyPagingItems<ChequeItemResponse>?,
    direction: CashFlowDirection,
    listViewType: ListViewType,
    displayConfig: ChequeListDisplayConfig,
    onItemClick: (ChequeItemResponse) -> Unit,
    onContactClick: (Long) -> Unit,
    onBankClick: (Long) -> Unit,
    platform: Platform,
    pagerScope: PagerScope,
    page: Int,
) {
    // A null list means the tab has not been opened yet, so a loading view shows until
    // ChequeScreen starts collecting it.
    val chequeList = chequeListForTab(page) ?: return LoadingView()
    ChequeListContent(
        chequeList = chequeList,
        direction = direction,
        listViewType = listViewType,
        displayConfig = displayConfig,
        onRefresh = { chequeList.refresh() },
        onRetry = { chequeList.retry() },
        onItemClick = onItemClick,
        onContactClick = onContactClick,
        onBankClick = onBankClick,
        platform = platform,
    )
}

@Composable
private fun ChequeListContent(
    chequeList: LazyPagingItems<ChequeItemResponse>,
    direction: CashFlowDirection,
    listViewType: ListViewType,
    displayConfig: ChequeListDisplayConfig,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onItemClick: (ChequeItemResponse) -> Unit = {},
    onContactClick: (Long) -> Unit = {},
    onBankClick: (Long) -> Unit = {},
    platform: Platform,
) {
    // Remembered per direction, so the config given on the first composition for that direction
    // sets the header columns.
    val columns = remember(direction) { chequeTableColumns(direction, displayConfig).toMutableList() }
    Table(
        list = chequeList,
        key = chequeList.itemKey { it.id },
        columns = columns,
        listViewType = listViewType,
        platform = platform,
        onRefresh = onRefresh,
        onRetry = onRetry,
        tableHeader = {
            columns.forEachIndexed { index, column ->
                HeaderColumnContent(
                    column,
                    isLast = index == columns.lastIndex,
                )
            }
        },
        tableRow = { index, item ->
            RowContent(onClick = { onItemClick(item) }) {
                // Cells filter the enum the same way chequeTableColumns does, so colIndex matches
                // the header position and isLast marks the last visible column.
                when (direction) {
                    CashFlowDirection.PAYMENT -> {
                        val visibleColumnList = PaymentChequeColumn.entries
                            .filterNot { displayConfig.hiddenPaymentColumns.contains(it) }
                        // Row numbers are one-based: the first item gets 1.
                        visibleColumnList.forEachIndexed { colIndex, column ->
                            PaymentChequeTableCell(
                                column = column,
                                item = item,
                                order = index + 1,
                                isLast = colIndex == columns.lastIndex,
                                onItemClick = { onItemClick(item) },
                                onContactClick = onContactClick,
                                onBankClick = onBankClick
                            )
                        }
                    }

                    CashFlowDirection.RECEIVE -> {
                        val visibleColumnList = ReceiveChequeColumn.entries
                            .filterNot { displayConfig.hiddenReceiveColumns.contains(it) }
                        visibleColumnList.forEachIndexed { colIndex, column ->
                            ReceiveChequeTableCell(
                                column = column,
                                item = item,
                                order = index + 1,
                                isLast = colIndex == columns.lastIndex,
                                onItemClick = { onItemClick(item) },
                                onContactClick = onContactClick,
                            )
                        }
                    }
                }
            }
        },
        listContent = { item ->
            ChequeListItemContent(
                item = item,
                direction = direction,
                listTitleMode = displayConfig.listTitleMode,
                showListNumberSegment = displayConfig.showListNumberSegment,
                onContactClick = onContactClick,
                onItemClick = onItemClick,
            )
        },
    )
}

/**
 * The title mode and number segment default to off. The lists show them as their display config
 * says; the received-cheque picker shows the number, which tells a contact's cheques apart.
 */
@Composable
fun ChequeListItemContent(
    item: ChequeItemResponse,
    direction: CashFlowDirection,
    listTitleMode: ChequeListTitleMode? = null,
    showListNumberSegment: Boolean = false,
    onContactClick: (Long) -> Unit = {},
    onItemClick: (ChequeItemResponse) -> Unit = {},
) {
    // The whole row is clickable for the item; the contact link inside it handles its own click.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        onClick = { onItemClick(item) }
    ) {
        ChequeListItemClickBoxContent(
            item = item,
            titleMode = listTitleMode ?: ChequeListTitleMode.CONTACT_NAME,
            direction = direction,
            onContactClick = onContactClick,
            showNumberSegment = showListNumberSegment,
        )
    }
}

// Clickable body of one cheque list row: bank logo, title, status and info segments, and amount.
@Composable
fun ChequeListItemClickBoxContent(
    item: ChequeItemResponse,
    titleMode: ChequeListTitleMode,
    direction: CashFlowDirection,
    onContactClick: (Long) -> Unit,
    showNumberSegment: Boolean
) {
    // The bank logo sits behind the text at the top end, tinted onSurface at 20 percent alpha.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {


        // bankImage is passed to getBankDetails as its key; cheques without it show no logo.
        item.bankImage?.let { bankId ->
            Icon(
                painter = getBankDetails(bankId).image,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .offset(x = (-2).dp, y = 5.dp)
                    .align(Alignment.TopEnd),
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
            )
        }

        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The title is the contact display name or the cheque number, depending on the title
            // mode.
            val title = when (titleMode) {
                ChequeListTitleMode.CONTACT_NAME -> contactDisplayName(item.contactName, item.contactAccountingCode)
                ChequeListTitleMode.NUMBER -> item.number
            }
            ListItemLinkText(
                text = title,
                fontSize = 15.sp,
                style = MaterialTheme.typography.titleMedium,
                onClick = if (titleMode == ChequeListTitleMode.CONTACT_NAME) {
                    item.contactId?.let { contactId ->
                        remember(onContactClick, contactId) { { onContactClick(contactId) } }
                    }
                } else {
                    null
                },
            )

            // The second value is the content color and the third the container color; they become
            // the status segment's color and container.
            val (statusLabel, statusBgColor, statusColors) = getStatusDetails(item.status, direction)

            val segments = buildList<ListItemInfoSegment> {
                add(
                    ListItemInfoSegment(
                        text = statusLabel,
                        color = statusBgColor,
                        containerColor = statusColors
                    )
                )

                // Shows "#" followed by the Sayyad number when there is one, and otherwise the
                // plain cheque number.
                if (showNumberSegment) {
                    add(
                        ListItemInfoSegment(
                            text = if (item.sayyadNumber.isNotBlank()) "#${item.sayyadNumber}" else item.number,
                            icon = PhosphorIcons.Regular.Hash
                        )
                    )
                }

                // Cheques without a date get no days-until segment.
                item.date?.let { chequeDate ->
                    // Overdue regular cheques are highlighted with the error color
                    val overdueColor: Color? = if (item.status == ChequeStateType.REGULAR && chequeDate.date.isBeforeNow()) MaterialTheme.colorScheme.error else null
                    add(
                        ListItemInfoSegment(
                            text = getDaysUntil(chequeDate),
                            icon = PhosphorIcons.Regular.Alarm,
                            color = overdueColor,
                            iconTint = overdueColor,
                        )
                    )
                }
            }

            ListItemInfoFlowRow(
                segments = segments,
            )

            // The amount is formatted with its currency inside the localized amount text.
            Text(
                text = stringResourceValue(TextKey.amount, item.amountPrice.formatCurrency(currency = true)),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/** The paid cheques list (Routes.PaidCheque). */
@Composable
fun PaidChequeScreen() {
    // No initial status is passed, so from this entry point the overdue sort key is never chosen.
    ChequeScreen(direction = CashFlowDirection.PAYMENT)
}

/** The received cheques list (Routes.ReceivedCheque). */
@Composable
fun ReceivedChequeScreen() {
    ChequeScreen(direction = CashFlowDirection.RECEIVE)
}
