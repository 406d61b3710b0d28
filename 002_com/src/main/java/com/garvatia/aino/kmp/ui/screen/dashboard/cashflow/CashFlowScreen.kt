package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.data.model.PrintColumn
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.Color
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import com.garvatia.aino.kmp.ui.model.TableSort
import io.github.kormium.decimal.Decimal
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.component.ClickBox
import androidx.compose.runtime.DisposableEffect
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowFilter
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowFilter
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CashFlowReceiptPrintBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Receipt
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.kmp.ui.component.RowContent
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerScope
import com.garvatia.aino.kmp.ui.component.Table
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowSort
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowSort
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowSort
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.Dp
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Hash
import com.adamglin.phosphoricons.regular.Note
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.ListItemLinkText
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavOptionsBuilder
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import kotlinx.coroutines.launch
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent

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
    val isPrintButtonLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isReceiptPrintButtonLoading =
        rememberSaveable { mutableStateOf<PrintType?>(null) }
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
        { id: Long -> openOperation(direction, mainNavController, id) }
    }
    val onViewClick = remember(browseNavController) {
        { id: Long -> browseNavController.navigate(Routes.CashFlowView(id, direction.name)) }
    }
    val onCopyClick = remember(browseNavController) {
        { id: Long -> openOperationSingleTop(direction, mainNavController, id) }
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
        cashFlowListForTab = { tab ->
            if (cashFlowListTypeForTab(tab) == CashFlowListType.ALL) allCashFlowList else itemsCashFlowList
        },
        onDocumentClick = { id -> openDocumentView(browseNavController, id) },
        onInvoiceClick = { id -> openInvoiceView(browseNavController, id) },
        onContactClick = { id -> openContactView(browseNavController, id) },
    )

    // On resume, only the visible tab is refreshed; a tab that is collected but hidden is
    // refreshed when the user returns to it.
    OnResume { refreshActiveCashFlowTab() }
}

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

@Composable
fun DeleteCashFlowDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    direction: CashFlowDirection,
    cashFlowType: CashFlowType,
    ids: List<Long>,
    viewModel: CashFlowViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {},
) {
    // Saveable, so the spinner flag survives configuration changes; only the effect below writes
    // it.
    val isDenyButtonLoading = rememberSaveable { mutableStateOf(false) }

    // RECEIVE gives income for INCOME and receipt for any other type. PAYMENT gives expense for
    // COST and payment otherwise. For example, PAYMENT with INCOME yields the payment label.
    val cashFlowLabel = when (direction) {
        CashFlowDirection.RECEIVE -> {
            if (cashFlowType == CashFlowType.INCOME) {
                stringResource(TextKey.income)
            } else {
                stringResource(TextKey.receipt)
            }
        }

        CashFlowDirection.PAYMENT -> {
            if (cashFlowType == CashFlowType.COST)
                stringResource(TextKey.expense)
            else
                stringResource(TextKey.payment)
        }
    }

    val deleteSuccessMessage = stringResource(TextKey.selected_items_deleted, cashFlowLabel)
    // With three ids and the payment label this reads "3 payment"; one id, or an empty list, uses
    // the bare label.
    val cashFlowDeleteLabel = if (ids.size > 1) {
        "${ids.size} $cashFlowLabel"
    } else {
        cashFlowLabel
    }

    val denyInviteData by viewModel.deleteCashFlowData
    val deleteCashFlow = denyInviteData
    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val resultSnackBar = LocalSnackBarHostState.current
    // An Error whose cause is not an ErrorThrowable falls back to an UnKnown status response, so
    // errorResponse is non-null exactly when the state is Error.
    val errorResponse = if (deleteCashFlow is State.Error) {
        (deleteCashFlow.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Outside the Error state there is no response, so message is blank.
    val message = errorResponse?.errorMessage() ?: ""
    // Keyed on the state object and message, so the effect runs again whenever the view model
    // publishes a new state.
    DisposableEffect(deleteCashFlow, message) {
        // Success and error states are handled only once, tracked by their done flag.
        when (deleteCashFlow) {
            is State.Empty -> {}
            is State.Loading -> {
                isDenyButtonLoading.value = true
            }

            is State.Success -> {
                // The done flag lives on the state object itself, so it stays set for as long as
                // the view model keeps holding that same object.
                val successState = deleteCashFlow as State.Success<String>
                if (!successState.done) {
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    // onDone runs before the snackbar is queued and before the state is marked
                    // done.
                    onDone()
                    mySnackBar.showSuccessSnackbar(
                        deleteSuccessMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                    successState.done = true
                }
            }

            is State.Error -> {
                val errorState = deleteCashFlow as State.Error
                if (!errorState.done) {
                    // Routed through the composition-local snackbar host rather than the
                    // mySnackBar parameter, which only the success path uses.
                    errorResponse.handleErrorResponse(
                        screenHelper = screenHelper,
                        mainNavController = mainNavController,
                        mySnackBar = resultSnackBar,
                        errorMessage = message
                    )
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    errorState.done = true
                }
            }
        }
        onDispose { }
    }

    val title = stringResource(TextKey.delete) + " " + cashFlowLabel
    val confirmMessage = stringResource(TextKey.confirm_delete_item, cashFlowDeleteLabel)
    val confirmText = stringResource(TextKey.delete)
    val cancelText = stringResource(TextKey.cancel)
    ConfirmDialog(
        showDialog = showDialog,
        title = title,
        message = confirmMessage,
        confirmText = confirmText,
        cancelText = cancelText,
        dialogType = DialogType.RED,
        isDenyButtonLoading = isDenyButtonLoading.value,
        onConfirm = remember(viewModel, ids) { { viewModel.deleteCashFlow(ids) } },
        onDismiss = remember(showDialog) { { showDialog.value = false } }
    )
}

// Sheets and dialog shown over the cash flow screen: filter, list print, receipt print and delete.
@Composable
private fun cashFlowScreenContent(
    showFilterBottomSheet: MutableState<Boolean>,
    isContactAllTable: Boolean,
    filter: Map<Filter, FilterMutableItem>,
    viewModel: CashFlowViewModel,
    cashFlowTypeDelegate: MutableState<CashFlowType>,
    cashFlowListTypeDelegate: MutableState<CashFlowListType>,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    direction: CashFlowDirection,
    isPrintButtonLoading: MutableState<PrintType?>,
    isAllTab: Boolean,
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    isReceiptPrintButtonLoading: MutableState<PrintType?>,
    showDeleteDialog: MutableState<Boolean>,
    activeCashFlowList: androidx.paging.compose.LazyPagingItems<CashFlowItemResponse>?,
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    receiptPrintType: MutableState<PrintType?>,
    receiptPageType: MutableState<PageType>,
    selectedId: MutableState<Long?>
) {
    // ITEMS is checked before isContactAllTable, so ITEMS with isContactAllTable true still gets
    // SourceCashFlowFilter. Entries whose filterType is NONE are dropped, so only fields that can
    // be filtered are listed.
    val filterItems = if (cashFlowListTypeDelegate.value == CashFlowListType.ITEMS) {
        SourceCashFlowFilter.entries.filter { it.filterType != FilterFiledType.NONE }.toMutableList()
    } else if (isContactAllTable) {
        ContactCashFlowFilter.entries.filter { it.filterType != FilterFiledType.NONE }.toMutableList()
    } else {
        OtherCashFlowFilter.entries.filter { it.filterType != FilterFiledType.NONE }.toMutableList()
    }

    // The helper receives both type delegates as states rather than as their current values.
    FilterBottomSheet(
        show = showFilterBottomSheet,
        items = filterItems,
        filter = filter,
        onFilterChanged = { filterValues ->
            cashFlowFilterChanged(viewModel, cashFlowTypeDelegate, cashFlowListTypeDelegate, filterValues)
        }
    )

    // This uses the same three-way choice as filterItems, so printed columns match the filtered
    // table. Unlike the filter list, every column entry is kept.
    val printColumns = if (cashFlowListTypeDelegate.value == CashFlowListType.ITEMS) {
        SourceCashFlowColumn.entries.toMutableList()
    } else if (isContactAllTable) {
        ContactCashFlowColumn.entries.toMutableList()
    } else {
        OtherCashFlowColumn.entries.toMutableList()
    }

    // The saved columns and page type are looked up by direction, type and list type, so each
    // combination keeps its own print settings. The paper size is always the string A4_LANDSCAPE.
    PrintBottomSheet(
        show = showPrintBottomSheet,
        printColumns = printColumns,
        selectedItems = preferencesFKeys.cashFlowListPrintColumns(direction, cashFlowTypeDelegate.value, cashFlowListTypeDelegate.value),
        selectedPageType = preferencesFKeys.cashFlowListPrintPageType(direction, cashFlowTypeDelegate.value, cashFlowListTypeDelegate.value),
        sourcePaperSize = "A4_LANDSCAPE",
        isButtonLoading = isPrintButtonLoading.value,
        onPrint = { type, pageValue, items ->
            cashFlowPrint(printType, pageType, viewModel, isAllTab, selectedIds, type, pageValue, items)
        }
    )

    // toList passes a plain copy of the current selection rather than the snapshot list itself.
    // Receipt settings are keyed by direction and type only, not by list type.
    CashFlowReceiptPrintBottomSheet(
        showBottomSheet = showReceiptPrintBottomSheet,
        allCashFlowId = selectedIds.toList(),
        direction = direction,
        cashFlowType = cashFlowTypeDelegate.value,
        receiptPrintSettings = preferencesFKeys.cashFlowReceiptPrintSettings(direction, cashFlowTypeDelegate.value),
        isLoading = isReceiptPrintButtonLoading.value,
        onPrintTypeClick = { type, request ->
            cashFlowReceiptPrint(receiptPrintType, receiptPageType, viewModel, type, request)
        }
    )

    // With no multi-selection, this falls back to the single selectedId. For example, selectedIds
    // empty and selectedId 7 gives [7], and both empty gives an empty list. After a delete, the
    // selection is cleared and the active paged list refreshes; a null list skips the refresh.
    DeleteCashFlowDialog(
        show = showDeleteDialog,
        direction = direction,
        type = cashFlowTypeDelegate.value,
        selectedIds = selectedIds.toMutableList()
            .ifEmpty { selectedId.value?.let { mutableListOf(it) } ?: ArrayList() },
        onDelete = {
            selectedIds.clear()
            activeCashFlowList?.refresh()
        }
    )
}

/**
 * This returns null for every index.
 */
private fun cashFlowContentPagingItems(it: Int): LazyPagingItems<CashFlowItemResponse>? = null

/**
 * This and the handlers that follow have empty bodies, so calling them changes no state.
 */
private fun cashFlowContentListTypeChanged(it: com.garvatia.aino.data.model.CashFlowListType) {}

private fun cashFlowContentViewTypeChanged(it: ListViewType) {}

private fun cashFlowContentOrderChanged(it: com.garvatia.aino.data.model.CashFlowOrderColumn) {}

private fun cashFlowContentItemClicked(it: com.garvatia.aino.data.model.CashFlowItemResponse) {}

private fun cashFlowContentLong6(it: Long) {}

private fun cashFlowContentLong7(it: Long) {}

private fun cashFlowContentLong8(it: Long) {}

private fun cashFlowContentBoxedLong9(it: Long?) {}

private fun cashFlowContentLong10(it: Long) {}

private fun cashFlowContentLong11(it: Long) {}

/**
 * This is true when item appears in currentIds, found by a linear scan. For example, [3, 5] with 5
 * gives true.
 */
private fun cashFlowContentContains(currentIds: List<Long>, item: Long) = currentIds.contains(item)

// Builds the more-actions menu items and the overflow button with its popup menu for the cash flow list.
@Composable
private fun CashFlowMenuBox(
    isAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    currentCashFlowList: LazyPagingItems<CashFlowItemResponse>?,
    canPrintCashFlow: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    selectCashFlowWarning: String,
    canExportExcelCashFlow: Boolean,
    onExportExcelClick: () -> Unit,
    canEditCashFlow: Boolean,
    onEditClick: (Long) -> Unit,
    canSaveCashFlow: Boolean,
    onCopyClick: (Long) -> Unit,
    canDeleteCashFlow: Boolean,
    onDeleteClick: (Long?) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) {
    // The offset is in dp and is applied to the button below. It is remembered, so it keeps its
    // value across recompositions and rests at 0 when no animation is running.
    val offsetX = remember { Animatable(0f) }
    // Nudge the overflow button when a selection starts on the "all" tab
    LaunchedEffect(isAllTab, selectedIds.isNotEmpty()) {
        // The effect is keyed on the boolean isNotEmpty and not on the list itself. It runs again
        // only when the selection changes between empty and non-empty. Going from 1 to 2 selected
        // rows does not trigger it, but going from 0 to 1 does.
        if (isAllTab && selectedIds.isNotEmpty()) {
            // Snapping to -4 first gives the spring a distance to cover. Without it, animateTo(0f)
            // from 0 would do nothing. The result is a 4 dp jump to the left followed by a bouncy
            // return.
            offsetX.snapTo(-4f)
            offsetX.animateTo(0f, spring(dampingRatio = Spring.DampingRatioHighBouncy))
        }
    }

    // The list is built again on every recomposition. Items keep fixed numbers from 1 to 8, and
    // each one is added only when its tab and selection conditions hold.
    val menuItems = mutableListOf<PopUpMenuItem>()
    // Select all and deselect all exist only on the "all" tab.
    if (isAllTab) {
        menuItems.add(
            PopUpMenuItem(
                1,
                PopUpItem.SELECT_ALL,
                stringResource(TextKey.select_all),
                PhosphorIcons.Regular.SelectionAll,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                selectedIds.isEmpty(),
                onClick = {
                    currentCashFlowList?.itemSnapshotList?.forEach { item ->
                        if (!selectedIds.contains(item?.id) && item?.id != null) {
                            // Only ids from the loaded paging snapshot are added, so pages that
                            // have not loaded yet are not selected. Null items and null ids are
                            // skipped, and the contains check keeps duplicate ids out of the list.
                            selectedIds.add(item.id)
                        }
                    }
                },
            )
        )
        // Deselect all is offered only while at least one row is selected.
        if (selectedIds.isNotEmpty()) {
            menuItems.add(
                PopUpMenuItem(
                    2,
                    PopUpItem.SELECT_NONE,
                    stringResource(TextKey.deselect_all),
                    PhosphorIcons.Regular.SelectionSlash,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    true,
                    onClick = {
                        selectedIds.clear()
                    },
                )
            )
        }
    }
    // Export and print appears on every tab. It is enabled only by the print permission.
    menuItems.add(
        PopUpMenuItem(
            3,
            PopUpItem.EXPORT_AND_PRINT,
            stringResource(TextKey.export_and_print),
            PhosphorIcons.Regular.Printer,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            enabled = canPrintCashFlow,
            onClick = {
                if ((currentCashFlowList?.itemCount ?: 0) == 0) {
                    // A null list counts as 0 items. On an empty list, the warning is shown and
                    // the print sheet stays closed.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showPrintBottomSheet.value = true
                }
            },
        )
    )
    menuItems.add(
        PopUpMenuItem(
            4,
            PopUpItem.PRINT_RECEIPT,
            stringResource(TextKey.print_receipt),
            PhosphorIcons.Regular.Receipt,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            enabled = canPrintCashFlow,
            onClick = {
                if ((currentCashFlowList?.itemCount ?: 0) == 0) {
                    // The empty-list check comes first. On an empty list, the user sees the
                    // empty-list warning even if nothing is selected.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else if (selectedIds.isEmpty()) {
                    // A receipt needs at least one selected row. With a loaded list and 0 selected
                    // rows, the selection warning is shown.
                    mySnackBar.showWarningSnackbar(
                        selectCashFlowWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // This point is reached only when the list has items and the selection is
                    // non-empty.
                    showReceiptPrintBottomSheet.value = true
                }
            },
        )
    )
    // Excel export, edit, copy and delete are offered only on the "all" tab.
    if (isAllTab) {
        menuItems.add(
            PopUpMenuItem(
                5,
                PopUpItem.EXPORT_TO_EXCEL,
                stringResource(TextKey.export_to_excel),
                PhosphorIcons.Regular.MicrosoftExcelLogo,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                selectedIds.isNotEmpty(),
                enabled = canExportExcelCashFlow,
                onClick = {
                    if ((currentCashFlowList?.itemCount ?: 0) == 0) {
                        mySnackBar.showWarningSnackbar(
                            emptyListExportWarning,
                            duration = StackedSnackbarDuration.Short
                        )
                    } else {
                        // No ids are passed here. Export goes through the caller's callback once
                        // the list is known to have items.
                        onExportExcelClick()
                    }
                },
            )
        )
        // Edit and copy appear only when exactly one row is selected. In that case, firstOrNull
        // returns that row's id. With 2 rows selected, both items are hidden.
        if (selectedIds.size == 1) {
            menuItems.add(
                PopUpMenuItem(
                    6,
                    PopUpItem.EDIT,
                    stringResource(TextKey.edit),
                    PhosphorIcons.Regular.PencilSimple,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    enabled = canEditCashFlow,
                    onClick = {
                        selectedIds.firstOrNull()?.let { onEditClick(it) }
                    },
                )
            )
            // Copy is gated by the save permission, not the edit permission.
            menuItems.add(
                PopUpMenuItem(
                    7,
                    PopUpItem.COPY_INVOICE,
                    stringResource(TextKey.copy_row),
                    PhosphorIcons.Regular.Copy,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    selectedIds.isNotEmpty(),
                    enabled = canSaveCashFlow,
                    onClick = {
                        selectedIds.firstOrNull()?.let { onCopyClick(it) }
                    },
                )
            )
        }
        // Delete appears for any non-empty selection. Unlike edit and copy, it passes null instead
        // of a single id.
        if (selectedIds.isNotEmpty()) {
            menuItems.add(
                PopUpMenuItem(
                    8,
                    PopUpItem.DELETE,
                    stringResource(TextKey.delete),
                    PhosphorIcons.Regular.Trash,
                    MaterialTheme.colorScheme.error,
                    MaterialTheme.colorScheme.error,
                    enabled = canDeleteCashFlow,
                    onClick = {
                        onDeleteClick(null)
                    },
                )
            )
        }
    }

    // The Box holds both the button and the popup, which anchors the popup to the button.
    Box {
        // Clicking the button sets showMenu to true. The popup below reads that same state, so the
        // click opens the menu.
        AppBarButton(
            Modifier.offset(x = offsetX.value.dp),
            if (isAllTab && selectedIds.isNotEmpty()) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surfaceContainer
            },
            if (isAllTab && selectedIds.isNotEmpty()) {
                MaterialTheme.colorScheme.onPrimaryContainer
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            { showMenu.value = true },
            DotsTwoOutlineVerticalBold,
            20.dp,
            moreButtonLoading,
        )
        // Visibility comes from showMenu.value, and dismissing the popup sets it back to false.
        // The menuItems built during this composition are the ones shown.
        MyPopupMenu(menuItems, showMenu.value) { showMenu.value = false }
    }
}

// Draws the cells of one cash flow item row, for the items tab, the contact table or the other table.
@Composable
private fun RowScope.CashFlowItemRow(
    index: Int,
    item: CashFlowItemResponse,
    pageIsItemsTab: Boolean,
    pageIsContactAllTable: Boolean,
    isSelected: Boolean,
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
    onInvoiceClick: (Long) -> Unit,
) {
    // The flags are tested in order, so when both are true the items-tab layout wins, and when
    // both are false the other-table layout is used.
    when {
        // This layout has no selection checkbox, and it is the only one that shows the account
        // name and contact columns.
        pageIsItemsTab -> {
            // Order is the 1-based position in the list, not the item's number: index 0 shows "1"
            // and index 9 shows "10".
            RowColumnTextContent(
                content = (index + 1).toString(),
                column = SourceCashFlowColumn.Order
            )
            RowColumnLinkContent(
                content = item.number.toString(),
                column = SourceCashFlowColumn.Number,
                onClick = { onItemClick(item) }
            )
            // A null documentNumber shows empty text, and a null documentId yields a null onClick,
            // so no document handler is attached; the same pattern repeats in every layout.
            RowColumnLinkContent(
                content = item.documentNumber?.toString().orEmpty(),
                column = SourceCashFlowColumn.DocumentNumber,
                onClick = item.documentId?.let { id -> { onDocumentClick(id) } }
            )
            RowColumnTextContent(
                content = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                column = SourceCashFlowColumn.Date
            )
            RowColumnTextContent(
                content = item.accountName,
                column = SourceCashFlowColumn.AccountName,
                textAlign = TextAlign.Start
            )
            // The text comes from contactDisplayName combining the contact name with its
            // accounting code. A handler is passed only when contactId is non-null, and the cell
            // is start-aligned like the account name.
            RowColumnLinkContent(
                content = contactDisplayName(item.contactName, item.contactAccountingCode),
                column = SourceCashFlowColumn.ContactName,
                textAlign = TextAlign.Start,
                onClick = item.contactId?.let { id -> { onContactClick(id) } }
            )
            RowColumnTextContent(
                content = item.description,
                column = SourceCashFlowColumn.Description
            )
            RowColumnTextContent(
                content = item.amountPrice.formatCurrency(),
                column = SourceCashFlowColumn.AmountPrice
            )
            // drawEnd is set only on the final cell of each layout, here Project.
            RowColumnTextContent(
                content = item.project,
                column = SourceCashFlowColumn.Project,
                drawEnd = true
            )
        }

        pageIsContactAllTable -> {
            // The checked state shown is the caller's isSelected, not a lookup in selectedIds. The
            // change handler passes the list, the item and the new value to
            // toggleContactSelection, so the display follows the list only after the caller
            // recomputes isSelected.
            RowColumnCheckBoxContent(
                isSelected = isSelected,
                column = ContactCashFlowColumn.Select,
                onCheckedChange = { checked -> toggleContactSelection(selectedIds, item, checked) }
            )
            RowColumnTextContent(
                content = (index + 1).toString(),
                column = ContactCashFlowColumn.Order
            )
            RowColumnLinkContent(
                content = item.number.toString(),
                column = ContactCashFlowColumn.Number,
                onClick = { onItemClick(item) }
            )
            RowColumnLinkContent(
                content = item.documentNumber?.toString().orEmpty(),
                column = ContactCashFlowColumn.DocumentNumber,
                onClick = item.documentId?.let { id -> { onDocumentClick(id) } }
            )
            RowColumnTextContent(
                content = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                column = ContactCashFlowColumn.Date
            )
            RowColumnTextContent(
                content = item.description,
                column = ContactCashFlowColumn.Description
            )
            RowColumnTextContent(
                content = item.amountPrice.formatCurrency(),
                column = ContactCashFlowColumn.AmountPrice
            )
            RowColumnTextContent(
                content = item.project,
                column = ContactCashFlowColumn.Project
            )
            // An invoiceNumber of 0 is shown as empty text, while any other value is printed as
            // is, for example 1024 becomes "1024". The handler exists only when invoiceId is
            // non-null. Because this is the last cell in the contact layout, it carries drawEnd
            // instead of Project.
            RowColumnLinkContent(
                content = if (item.invoiceNumber != 0L) item.invoiceNumber.toString() else "",
                column = ContactCashFlowColumn.InvoiceNumber,
                drawEnd = true,
                onClick = item.invoiceId?.let { id -> { onInvoiceClick(id) } }
            )
        }

        else -> {
            // This layout updates selectedIds through toggleOtherSelection rather than
            // toggleContactSelection, so each checkbox table keeps its own selection helper.
            RowColumnCheckBoxContent(
                isSelected = isSelected,
                column = OtherCashFlowColumn.Select,
                onCheckedChange = { checked -> toggleOtherSelection(selectedIds, item, checked) }
            )
            RowColumnTextContent(
                content = (index + 1).toString(),
                column = OtherCashFlowColumn.Order
            )
            RowColumnLinkContent(
                content = item.number.toString(),
                column = OtherCashFlowColumn.Number,
                onClick = { onItemClick(item) }
            )
            RowColumnLinkContent(
                content = item.documentNumber?.toString().orEmpty(),
                column = OtherCashFlowColumn.DocumentNumber,
                onClick = item.documentId?.let { id -> { onDocumentClick(id) } }
            )
            RowColumnTextContent(
                content = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                column = OtherCashFlowColumn.Date
            )
            RowColumnTextContent(
                content = item.description,
                column = OtherCashFlowColumn.Description
            )
            RowColumnTextContent(
                content = item.amountPrice.formatCurrency(),
                column = OtherCashFlowColumn.AmountPrice
            )
            // As in the items tab, Project closes the row here, whereas the contact layout follows
            // it with an invoice column.
            RowColumnTextContent(
                content = item.project,
                column = OtherCashFlowColumn.Project,
                drawEnd = true
            )
        }
    }
}

// Table row for a cash flow entry; selection only applies on the "all" tab.
@Composable
private fun ReorderableCollectionItemScope.cashFlowSelectableRow(
    pageIsItemsTab: Boolean,
    pageIsAllTab: Boolean,
    pageIsContactAllTable: Boolean,
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
    onInvoiceClick: (Long) -> Unit,
    index: Int,
    item: CashFlowItemResponse
) {
    val isSelected = pageIsAllTab && selectedIds.contains(item.id)
    // The click lambda is remembered with the callback and item as keys, so RowContent gets the
    // same lambda on every recomposition until either one changes.
    RowContent(
        isSelected,
        false,
        false,
        remember(onItemClick, item) { { onItemClick(item) } }
    ) {
        cashFlowRowContent(
            pageIsItemsTab,
            index,
            item,
            onItemClick,
            pageIsContactAllTable,
            isSelected,
            selectedIds,
            onDocumentClick,
            onContactClick,
            onInvoiceClick
        )
    }
}

/**
 * List-item form; outside the items tab both the title and the contact click handler are null.
 */
@Composable
private fun ReorderableCollectionItemScope.cashFlowListItem(
    pageIsItemsTab: Boolean,
    pageIsAllTab: Boolean,
    cashFlowType: CashFlowType,
    selectedIds: SnapshotStateList<Long>,
    canEditCashFlow: Boolean,
    canSaveCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onEditClick: (Long) -> Unit,
    onCopyClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
    item: CashFlowItemResponse
) {
    // On the items tab the title is the contact, or the account optionally followed by its contact.
    val title =
        if (!pageIsItemsTab) {
            null
        } else if (cashFlowType == CashFlowType.CONTACT) {
            contactDisplayName(item.contactName, item.contactAccountingCode)
        } else {
            val accountTitle = item.accountName
            // An entry without a contact id or with a blank contact name shows the account name
            // alone; with a contact, the account name comes first, then " / ", then the contact's
            // display name.
            if (item.contactId == null || item.contactName.isBlank()) {
                accountTitle
            } else {
                "$accountTitle / ${contactDisplayName(item.contactName, item.contactAccountingCode)}"
            }
        }

    val onItemContactClick =
        if (!pageIsItemsTab) {
            null
        } else {
            // With no contact id, no contact handler is passed on, even on the items tab.
            item.contactId?.let { contactId ->
                remember(onContactClick, contactId) { { onContactClick(contactId) } }
            }
        }
    CashFlowListItemContent(
        item,
        title,
        onItemContactClick,
        pageIsAllTab,
        selectedIds,
        onDeleteClick,
        onEditClick,
        onCopyClick,
        canEditCashFlow,
        canSaveCashFlow,
        canDeleteCashFlow,
        onItemClick
    )
}

/**
 * Applies the same rule as the table row: the "all" tab plus membership in selectedIds.
 */
private fun isCashFlowItemSelected(
    pageIsAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    item: CashFlowItemResponse
) = pageIsAllTab && selectedIds.contains(item.id)

private fun setCashFlowItemChecked(
    selectedIds: SnapshotStateList<Long>,
    item: CashFlowItemResponse,
    checked: Boolean
) {
    // add appends even when the id is already present, and remove takes out only its first
    // occurrence.
    if (checked) {
        selectedIds.add(item.id)
    } else {
        selectedIds.remove(item.id)
    }
}

// Page content below the scaffold padding: the tab row with the filter and sort controls,
// followed by the horizontal pager of cash flow lists.
@Composable
internal fun CashFlowPageContent(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showFilterBottomSheet: MutableState<Boolean>,
    isItemsTab: Boolean,
    isContactAllTable: Boolean,
    popupSortShow: MutableState<Boolean>,
    orderColumn: CashFlowOrderColumn,
    listViewType: ListViewType,
    onSortItemClick: (OrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    cashFlowListForTab: (Int) -> LazyPagingItems<CashFlowItemResponse>?,
    cashFlowType: CashFlowType,
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<Long>,
    platform: Platform,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
    onInvoiceClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onEditClick: (Long) -> Unit,
    onCopyClick: (Long) -> Unit,
    canEditCashFlow: Boolean,
    canSaveCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    paddingValue: PaddingValues,
) {
    // Scaffold padding is applied here, so the header row and pager both sit inside the insets
    // supplied by the caller.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue)
    ) {
        // End arrangement keeps the buttons pushed to the right. The weighted tab strip absorbs
        // whatever width they leave.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Index 0 is the "all" tab and index 1 the "items" tab. These indexes must line up
            // with the page numbers `cashFlowListForTab` and `pagerPageContent` receive. The list
            // is rebuilt on each recomposition.
            val tabList =
                mutableListOf(TabItem(stringResource(TextKey.all)), TabItem(stringResource(TextKey.items)))
            // `selectedTabIndex` reads `pagerState.currentPage`, so the highlight follows swipes
            // as well as taps. A tap passes its index, the scope and the pager state to
            // `scrollToTab`.
            MyTab(
                modifier = Modifier.weight(1f),
                selectedTabIndex = pagerState.currentPage,
                tabList = tabList,
                isScrollable = true
            ) { tabIndex -> scrollToTab(coroutineScope, pagerState, tabIndex) }
            Spacer(modifier = Modifier.width(5.dp))
            // This inner row holds the filter and sort controls, top-aligned.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Spacer(modifier = Modifier.width(8.dp))
                // The lambda is remembered with `showFilterBottomSheet` as its key, so the button
                // gets the same instance across recompositions until a different state object is
                // passed.
                FilterButton(onClick = remember(showFilterBottomSheet) { {
                    showFilterBottomSheet.value = true
                } })
                Spacer(modifier = Modifier.width(8.dp))
                // The `Box` wraps `ShowButton` and `SortDropDown` together, with top-start
                // alignment, so the menu is laid out at the button's position.
                Box(contentAlignment = Alignment.TopStart) {
                    // This `remember` has no key, so the lambda keeps the `popupSortShow` it
                    // captured on first composition. `SortDropDown` gets that same flag as its
                    // visibility state.
                    ShowButton(onClick = remember { { popupSortShow.value = true } })
                    // The items tab wins over the contact flag. For example, `isItemsTab` true
                    // with `isContactAllTable` true still yields `SourceCashFlowSort`. Only when
                    // both are false does `OtherCashFlowSort` apply.
                    val sortColumnList =
                        if (isItemsTab) SourceCashFlowSort.entries.toMutableList() else if (isContactAllTable) ContactCashFlowSort.entries.toMutableList() else OtherCashFlowSort.entries.toMutableList()
                    // The menu offers only LIST and TABLE layouts. Sort picks go through
                    // `sortItemSelected` with the caller's callback, and that wrapper is rebuilt
                    // whenever `onSortItemClick` changes. View changes reach `onViewChangeClick`
                    // directly.
                    SortDropDown(popupSortShow, sortColumnList, mutableListOf(ListViewType.LIST, ListViewType.TABLE), orderColumn, listViewType, onSortItemClick = remember(onSortItemClick) { { item ->
                        sortItemSelected(
                            onSortItemClick,
                            item
                        )
                    } }, onViewChangeClick)
                }
            }
        }

        // The page count comes from `pagerState`. Each page index is forwarded with this pager
        // scope, and `pagerPageContent` uses `cashFlowListForTab` to get that page's data.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            pagerPageContent(
                cashFlowListForTab = cashFlowListForTab,
                cashFlowType = cashFlowType,
                direction = direction,
                selectedIds = selectedIds,
                listViewType = listViewType,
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
                pagerScope = this,
                page = page
            )
        }
    }
}

// Selection checkbox placed at the bottom end of a cash flow list item.
@Composable
private fun BoxScope.CashFlowListItemCheckbox(
    selectedIds: SnapshotStateList<Long>,
    item: CashFlowItemResponse,
    onCheckBoxClick: () -> Unit
) {
    // The checked state is worked out on each composition from selectedIds.contains(item.id).
    // Because the list is snapshot state, adding or removing an id recomposes the box. The new
    // Boolean from onCheckedChange is ignored, so with id 5 in the list the box stays checked
    // after a click until the callback removes 5. The 2 dp offset pushes the box past the item's
    // bottom-end corner, and the hand icon appears on hover.
    Checkbox(modifier = Modifier.align(Alignment.BottomEnd).offset(2.dp, 2.dp).pointerHoverIcon(PointerIcon.Hand), checked = selectedIds.contains(item.id), onCheckedChange = {
        onCheckBoxClick()
    })
}

// Content of one cash flow list row: its title, detail segments, the popup menu with its actions,
// and the selection checkbox.
@Composable
private fun ColumnScope.cashFlowListItemClickBox(
    item: CashFlowItemResponse,
    showMenu: MutableState<Boolean>,
    selectedIds: SnapshotStateList<Long>,
    enableSelection: Boolean,
    titleText: String?,
    onTitleClick: () -> Unit,
    onEditClick: (Long) -> Unit,
    onCopyClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    canEditCashFlow: Boolean,
    canCopyCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    onCheckBoxClick: () -> Unit,
) {
    // Outer full-width Box, so the action box and the checkbox can be layered over the text column
    // and aligned to its corners.
    Box(modifier = Modifier.fillMaxWidth()){

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Title fallback chain: a non-null titleText always wins. Otherwise a non-blank
            // contactName is combined with the contact accounting code. If contactName is blank,
            // takeIf yields null, so accountName is used, and description is used when accountName
            // is blank too.
            val accountLabel = titleText
                ?: item.contactName.takeIf { it.isNotBlank() }?.let {
                    contactDisplayName(it, item.contactAccountingCode)
                }
                ?: item.accountName.ifBlank { item.description }
            // The title is clickable through onTitleClick, whatever source the label came from.
            ListItemLinkText(
                text = accountLabel,
                onClick = onTitleClick,
                textStyle = MaterialTheme.typography.titleMedium,
                fontSize = 15.sp,
            )
            // Segments appear in a fixed order: the row number, then the date in DD_MN_YYYY
            // format, then the description, each with its own icon.
            ListItemInfoFlowRow(
                listOf(
                    ListItemInfoSegment(
                        text = item.number.toString(),
                        icon = PhosphorIcons.Regular.Hash,
                    ),
                    ListItemInfoSegment(
                        text = item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY),
                        icon = PhosphorIcons.Regular.CalendarBlank,
                    ),
                    ListItemInfoSegment(
                        text = item.description,
                        icon = PhosphorIcons.Regular.Note,
                    ),
                ),
            )
            // The amount is formatted with its currency symbol first and then inserted into the
            // localized amount text.
            Text(
                text = stringResourceValue(TextKey.amount, item.amountPrice.formatCurrency(withCurrency = true)),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
            )

        }
        // This box is aligned to the outer Box's bottom-end corner, so the menu button sits over
        // the bottom-right of the text column.
        Box(modifier= Modifier.align(Alignment.BottomEnd)
        ) {
            // The button shows only when selection is enabled and nothing is selected yet. Tapping
            // it just sets showMenu, which opens the popup below.
            if (enableSelection && selectedIds.isEmpty()) {
                SquareIconButton(
                    Modifier.offset(x = (-4).dp),
                    PhosphorIcons.Regular.DotsThreeOutline,
                    40.dp,
                    22.dp,
                    MaterialTheme.colorScheme.onSurfaceVariant,
                ) { showMenu.value = true }
            }
            // The menu list is rebuilt on every recomposition with fixed ids 1 to 4, and the order
            // added is the order passed to the popup.
            val popupMenuItemList = mutableListOf<PopUpMenuItem>()
            // No isVisible is given for Select. Its action appends this row's id to selectedIds,
            // which hides the menu button and shows the checkbox.
            popupMenuItemList.add(
                PopUpMenuItem(
                    id = 1,
                    popUpItem = PopUpItem.SELECT,
                    title = stringResource(TextKey.select),
                    icon = PhosphorIcons.Regular.CheckSquare,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { selectedIds.add(item.id) },
                ),
            )
            // Edit visibility comes straight from canEditCashFlow.
            val editVisible = canEditCashFlow
            popupMenuItemList.add(
                PopUpMenuItem(
                    id = 2,
                    popUpItem = PopUpItem.EDIT,
                    title = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { onEditClick(item.id) },
                    isVisible = editVisible,
                ),
            )
            // Copy uses the COPY_INVOICE popup type with the copy_row title, and its visibility
            // follows canCopyCashFlow.
            popupMenuItemList.add(
                PopUpMenuItem(
                    id = 3,
                    popUpItem = PopUpItem.COPY_INVOICE,
                    title = stringResource(TextKey.copy_row),
                    icon = PhosphorIcons.Regular.Copy,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { onCopyClick(item.id) },
                    isVisible = canCopyCashFlow,
                ),
            )
            // Delete uses the error color for both icon and text, and it is hidden when
            // canDeleteCashFlow is false.
            popupMenuItemList.add(
                PopUpMenuItem(
                    id = 4,
                    popUpItem = PopUpItem.DELETE,
                    title = stringResource(TextKey.delete),
                    icon = PhosphorIcons.Regular.Trash,
                    iconColor = MaterialTheme.colorScheme.error,
                    textColor = MaterialTheme.colorScheme.error,
                    onClick = { onDeleteClick(item.id) },
                    isVisible = canDeleteCashFlow,
                ),
            )
            // The popup is composed only when selection is enabled. When it is disabled, setting
            // showMenu has no visible effect here.
            if (enableSelection) {
                MyPopupMenu(popupMenuItemList, showMenu.value) { showMenu.value = false }
            }
        }
        // The checkbox is shown only once selectedIds has an entry, the opposite of the
        // menu-button condition, so the two never show together.
        if (enableSelection && selectedIds.isNotEmpty()) {
            // Lets the checkbox take less than the minimum touch target size
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                // The outer Box's scope is passed explicitly as this@Box, along with the shared
                // selection list, the item and the click callback.
                cashFlowListItemCheckBox(this@Box,selectedIds, item,onCheckBoxClick)
            }
        }

    }
}

/**
 * The tab is first mapped to a list type by cashFlowListTypeForTab, and the when must cover every
 * list type because its value is returned, so a new list type needs a branch here.
 */
private fun pagingItemsForTab(allCashFlowList: LazyPagingItems<CashFlowItemResponse>, itemsCashFlowList: LazyPagingItems<CashFlowItemResponse>, tab: Int): LazyPagingItems<CashFlowItemResponse> {
    val listType = cashFlowListTypeForTab(tab)
    return when (listType) {
        CashFlowListType.ALL -> allCashFlowList
        CashFlowListType.ITEMS -> itemsCashFlowList
    }
}

private fun onCashFlowListTypeChange(viewModel: CashFlowViewModel, type: CashFlowListType) {
    viewModel.setCashFlowListType(type)
}

/**
 * The write is launched so the caller returns at once; the key depends on direction, so receive
 * and payment lists each keep their own view type, stored as the enum name.
 */
private fun onViewTypeChange(coroutineScope: CoroutineScope, preferencesHelper: PreferencesHelper, preferencesFKeys: PreferencesFKeys, direction: CashFlowDirection, viewType: ListViewType) {
    coroutineScope.launch {
        preferencesHelper.putString(preferencesFKeys.cashFlowListViewType(direction), viewType.name)
    }
}

private fun onSortChange(viewModel: CashFlowViewModel, coroutineScope: CoroutineScope, cashFlowTypeDelegate: MutableState<CashFlowType>, cashFlowListTypeDelegate: MutableState<CashFlowListType>, preferencesHelper: PreferencesHelper, preferencesFKeys: PreferencesFKeys, direction: CashFlowDirection, sort: CashFlowOrderColumn) {
    // The cash flow type and list type are read from the delegates here and read again when the
    // coroutine runs, so the saved key reflects the state at that later moment.
    viewModel.setOrderColumn(getCashFlowType(cashFlowTypeDelegate), getCashFlowListType(cashFlowListTypeDelegate), sort)
    coroutineScope.launch {
        preferencesHelper.putString(
            preferencesFKeys.cashFlowOrderColumn(direction, getCashFlowType(cashFlowTypeDelegate), getCashFlowListType(cashFlowListTypeDelegate)),
            sort.name
        )
    }
}

private fun openCashFlowView(browseNavController: NavHostController, direction: CashFlowDirection, item: CashFlowItemResponse) {
    // The route carries the item id plus the direction and the item's type as enum names.
    browseNavController.navigate(Routes.CashFlowView(item.id, direction.name, item.type.name))
}

private fun openDocumentView(browseNavController: NavHostController, documentId: Long) {
    browseNavController.navigate(Routes.DocumentView(documentId))
}

private fun openInvoiceView(browseNavController: NavHostController, invoiceId: Long) {
    browseNavController.navigate(Routes.InvoiceView(invoiceId))
}

private fun openContactView(browseNavController: NavHostController, contactId: Long) {
    browseNavController.navigate(Routes.ContactView(contactId))
}

/**
 * Both values are Compose state, so the dialog flag and the pending id change together; a null id
 * is stored as is.
 */
private fun requestDelete(showDeleteDialog: MutableState<Boolean>, selectedId: MutableState<Long?>, id: Long?) {
    showDeleteDialog.value = true
    selectedId.value = id
}

/**
 * Only RECEIVE opens the receive screen; every other direction opens the payment screen.
 */
private fun openOperation(direction: CashFlowDirection, mainNavController: NavHostController, id: Long) {
    if (direction == CashFlowDirection.RECEIVE) {
        mainNavController.navigate(Routes.OperationReceive(id))
    } else {
        mainNavController.navigate(Routes.OperationPayment(id))
    }
}

/**
 * With launchSingleTop set, navigating to a destination already on top of the back stack does not
 * push a second copy.
 */
private fun openOperationSingleTop(direction: CashFlowDirection, mainNavController: NavHostController, id: Long) {
    // The id goes into the route's second argument here, not the first
    if (direction == CashFlowDirection.RECEIVE) {
        mainNavController.navigate(Routes.OperationReceive(null, id)) { singleTopReceiveOptions(this) }
    } else {
        mainNavController.navigate(Routes.OperationPayment(null, id)) { singleTopPaymentOptions(this) }
    }
}

/**
 * Both option helpers set the same single flag, one per route kind.
 */
private fun singleTopReceiveOptions(navOptions: NavOptionsBuilder) {
    navOptions.launchSingleTop = true
}

private fun singleTopPaymentOptions(navOptions: NavOptionsBuilder) {
    navOptions.launchSingleTop = true
}

/**
 * The filter map is passed unchanged, scoped to the type and list type current at call time.
 */
private fun applyFilters(viewModel: CashFlowViewModel, cashFlowTypeDelegate: MutableState<CashFlowType>, cashFlowListTypeDelegate: MutableState<CashFlowListType>, filterValues: Map<Filter, FilterMutableItem>) {
    viewModel.updateFilters(getCashFlowType(cashFlowTypeDelegate), getCashFlowListType(cashFlowListTypeDelegate), filterValues)
}

/**
 * Print and page type are recorded before the request is made; tabs other than all send a fresh
 * empty list.
 */
private fun printCashFlows(printType: MutableState<PrintType?>, pageType: MutableState<PageType>, viewModel: CashFlowViewModel, isAllTab: Boolean, selectedIds: SnapshotStateList<Long>, type: PrintType, pType: PageType, printColumnList: List<PrintColumn>) {
    printType.value = type
    pageType.value = pType
    // Selected rows are only passed on from the all tab
    viewModel.cashFlowPrint(pType, printColumnList, if (isAllTab) selectedIds else ArrayList())
}

/**
 * Unlike printCashFlows, the page type here comes from the request itself rather than a separate
 * argument.
 */
private fun printReceipts(receiptPrintType: MutableState<PrintType?>, receiptPageType: MutableState<PageType>, viewModel: CashFlowViewModel, type: PrintType, request: PrintCashFlowReceiptRequest) {
    receiptPrintType.value = type
    receiptPageType.value = request.pageType
    viewModel.printCashFlowReceipts(request)
}

/**
 * Reading value during composition subscribes the caller to later changes of this state.
 */
private fun getPrintData(printDataDelegate: MutableState<State<FileResult>>): State<FileResult> {
    return printDataDelegate.value
}

private fun getCashFlowReceiptPrintData(cashFlowReceiptPrintDataDelegate: MutableState<State<FileResult>>): State<FileResult> {
    return cashFlowReceiptPrintDataDelegate.value
}

private fun getExportExcelData(exportExcelDataDelegate: MutableState<State<FileResult>>): State<FileResult> {
    return exportExcelDataDelegate.value
}

/**
 * Internal rather than private, so other files in the module can read the current type the same
 * way.
 */
internal fun getCashFlowType(cashFlowTypeDelegate: MutableState<CashFlowType>): CashFlowType {
    return cashFlowTypeDelegate.value
}

internal fun getCashFlowListType(cashFlowListTypeDelegate: MutableState<CashFlowListType>): CashFlowListType {
    return cashFlowListTypeDelegate.value
}

private fun getDenyInviteData(denyInviteDataDelegate: MutableState<State<String>>): State<String> {
    return denyInviteDataDelegate.value
}

@Preview
@Composable
private fun Preview() {
    // The preview renders only the theme with empty content.
    AinoTheme {
    }
}

@Composable
private fun cashFlowContentAppBar(
    direction: CashFlowDirection,
    cashFlowType: CashFlowType,
    onBackClick: () -> Unit,
    isAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    currentCashFlowList: LazyPagingItems<CashFlowItemResponse>?,
    canPrintCashFlow: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    selectCashFlowWarning: String,
    canExportExcelCashFlow: Boolean,
    onExportExcelClick: () -> Unit,
    canEditCashFlow: Boolean,
    onEditClick: (Long) -> Unit,
    canSaveCashFlow: Boolean,
    onCopyClick: (Long) -> Unit,
    canDeleteCashFlow: Boolean,
    onDeleteClick: (Long) -> Unit,
    moreButtonLoading: Boolean,
) {
    // Remembered so the menu's open state survives recomposition; it starts closed and is owned
    // here, not by the caller.
    val showMenu = remember { mutableStateOf(false) }
    // RECEIVE with INCOME gives incomes and any other RECEIVE type gives receipts; PAYMENT with
    // COST gives expenses and any other PAYMENT type gives payments.
    val title = when (direction) {
        CashFlowDirection.RECEIVE -> {
            if (cashFlowType == CashFlowType.INCOME) stringResource(TextKey.incomes) else stringResource(
                TextKey.receipts
            )
        }

        CashFlowDirection.PAYMENT -> {
            if (cashFlowType == CashFlowType.COST) stringResource(TextKey.expenses) else stringResource(
                TextKey.payments
            )
        }
    }
    AppBar(
        title = title,
        isCenterContentEnabled = true,
        onBackClick = { onBackClick() }
    ) {
        // Arguments are positional, so their order must match the bar content's parameters
        // exactly; swapping two of the same type, such as the Boolean flags, the MutableState
        // sheets or the two warning strings, would still compile but wire the wrong value.
        cashFlowContentBarContent(
            isAllTab, selectedIds, currentCashFlowList, canPrintCashFlow, showPrintBottomSheet,
            mySnackBar, emptyListExportWarning, showReceiptPrintBottomSheet, selectCashFlowWarning,
            canExportExcelCashFlow, onExportExcelClick, canEditCashFlow, onEditClick, canSaveCashFlow,
            onCopyClick, canDeleteCashFlow, onDeleteClick, moreButtonLoading, showMenu
        )
    }

}

private fun launchTabScroll(coroutineScope: CoroutineScope, pagerState: PagerState, tabIndex: Int) {
    // launch returns at once and the page animation runs inside the given scope, so it stops if
    // that scope is cancelled.
    coroutineScope.launch { pagerState.animateScrollToPage(tabIndex) }
}

private fun sortItemClick(onSortItemClick: (CashFlowOrderColumn) -> Unit, orderColumn: OrderColumn) {
    // orderColumn must be a CashFlowOrderColumn, because any other OrderColumn makes this cast
    // throw ClassCastException.
    onSortItemClick(orderColumn as CashFlowOrderColumn)
}

private fun itemKey(pageIsItemsTab: Boolean, item: CashFlowItemResponse): Any {
    // On the items tab, a row with sourceId 7 gets the key "source-7", and a row with a null
    // sourceId and id 12 gets "source-12". Other tabs use the Long id as it is. Keys must be
    // unique within a list, so rows on the items tab need distinct sourceIds.
    return if (pageIsItemsTab) "source-${item.sourceId ?: item.id}" else item.id
}

@Composable
private fun tableHeader(
    pageIsItemsTab: Boolean, pageIsContactAllTable: Boolean, table: RowScope
) {
    // The items tab has no Select column, so its rows get no selection header. In every branch,
    // only the last column is given the bigger weight.
    if (pageIsItemsTab) {
        table.HeaderColumnContent(SourceCashFlowColumn.Order)
        table.HeaderColumnContent(SourceCashFlowColumn.Number)
        table.HeaderColumnContent(SourceCashFlowColumn.DocumentNumber)
        table.HeaderColumnContent(SourceCashFlowColumn.Date)
        table.HeaderColumnContent(SourceCashFlowColumn.AccountName)
        table.HeaderColumnContent(SourceCashFlowColumn.ContactName)
        table.HeaderColumnContent(SourceCashFlowColumn.Description)
        table.HeaderColumnContent(SourceCashFlowColumn.AmountPrice)
        table.HeaderColumnContent(SourceCashFlowColumn.Project, isWeightBigger = true)
    } else if (pageIsContactAllTable) {
        // The contact table has the same columns as the default table, plus InvoiceNumber at the
        // end, which takes the bigger weight instead of Project.
        table.HeaderColumnContent(ContactCashFlowColumn.Select, isClickable = true)
        table.HeaderColumnContent(ContactCashFlowColumn.Order)
        table.HeaderColumnContent(ContactCashFlowColumn.Number)
        table.HeaderColumnContent(ContactCashFlowColumn.DocumentNumber)
        table.HeaderColumnContent(ContactCashFlowColumn.Date)
        table.HeaderColumnContent(ContactCashFlowColumn.Description)
        table.HeaderColumnContent(ContactCashFlowColumn.AmountPrice)
        table.HeaderColumnContent(ContactCashFlowColumn.Project)
        table.HeaderColumnContent(
            ContactCashFlowColumn.InvoiceNumber,
            isWeightBigger = true
        )
    } else {
        // This is the default layout for tabs that are neither the items tab nor the contact
        // table.
        table.HeaderColumnContent(OtherCashFlowColumn.Select, isClickable = true)
        table.HeaderColumnContent(OtherCashFlowColumn.Order)
        table.HeaderColumnContent(OtherCashFlowColumn.Number)
        table.HeaderColumnContent(OtherCashFlowColumn.DocumentNumber)
        table.HeaderColumnContent(OtherCashFlowColumn.Date)
        table.HeaderColumnContent(OtherCashFlowColumn.Description)
        table.HeaderColumnContent(OtherCashFlowColumn.AmountPrice)
        table.HeaderColumnContent(OtherCashFlowColumn.Project, isWeightBigger = true)
    }
}

private fun selectCashFlowItem(
    selectedIds: SnapshotStateList<Long>, item: CashFlowItemResponse, checked: Boolean
) {
    // add does not check for duplicates, so checking an id that is already selected adds a second
    // copy, and remove then drops only one copy. For example, checking id 5 twice and unchecking
    // it once leaves 5 selected.
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

private fun toggleCashFlowItemSelection(
    selectedIds: SnapshotStateList<Long>,
    item: CashFlowItemResponse,
    checked: Boolean,
) {
    // Behaves the same as selectCashFlowItem, so the duplicate-add rule applies here too.
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

// The calls below name these parameters and helpers as the screen's pieces wrote them; each form
// hands on to the settled component or to the helper of this file that does the same job.

// A cash flow action's permission: income and expense have their own codes, other receipts and
// payments use receive and payment (as the permission catalog names them).
private fun hasCashFlowPermission(
    accessProfile: BusinessAccessProfileResponse,
    direction: CashFlowDirection,
    cashFlowType: CashFlowType,
    action: String,
): Boolean {
    val section = when (direction) {
        CashFlowDirection.RECEIVE -> if (cashFlowType == CashFlowType.INCOME) "income" else "receive"
        CashFlowDirection.PAYMENT -> if (cashFlowType == CashFlowType.COST) "cost" else "payment"
    }
    return accessProfile.hasPermission("$section.$action")
}

private fun listItemKey(
    allCashFlowList: LazyPagingItems<CashFlowItemResponse>?,
    itemsCashFlowList: LazyPagingItems<CashFlowItemResponse>?,
    index: Int,
): Any = allCashFlowList?.peek(index)?.let { itemKey(false, it) }
    ?: itemsCashFlowList?.peek(index)?.let { itemKey(true, it) }
    ?: index

private fun changeListType(viewModel: CashFlowViewModel, type: CashFlowListType) = onCashFlowListTypeChange(viewModel, type)

private fun changeListViewType(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    direction: CashFlowDirection,
    viewType: ListViewType,
) = onViewTypeChange(coroutineScope, preferencesHelper, preferencesFKeys, direction, viewType)

private fun changeOrderColumn(
    viewModel: CashFlowViewModel,
    coroutineScope: CoroutineScope,
    cashFlowTypeState: MutableState<CashFlowType>,
    cashFlowListTypeState: MutableState<CashFlowListType>,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    direction: CashFlowDirection,
    sort: CashFlowOrderColumn,
) = onSortChange(viewModel, coroutineScope, cashFlowTypeState, cashFlowListTypeState, preferencesHelper, preferencesFKeys, direction, sort)

private fun openCashFlowItem(browseNavController: NavHostController, direction: CashFlowDirection, item: CashFlowItemResponse) =
    openCashFlowView(browseNavController, direction, item)

private fun confirmCashFlowDelete(showDeleteDialog: MutableState<Boolean>, selectedId: MutableState<Long?>, id: Long?) =
    requestDelete(showDeleteDialog, selectedId, id)

// A receipt is printed from its view, which offers the list print and the receipt print.
private fun openPrintCashFlow(direction: CashFlowDirection, navController: NavHostController, id: Long) =
    navController.navigate(Routes.CashFlowView(id, direction.name))

private fun openReceiptPrintCashFlow(direction: CashFlowDirection, navController: NavHostController, id: Long) =
    navController.navigate(Routes.CashFlowView(id, direction.name))

private suspend fun PreferencesHelper.putString(key: String, value: String) = setString(key, value)

private fun PreferencesFKeys.cashFlowOrderColumn(direction: CashFlowDirection, type: CashFlowType, listType: CashFlowListType) =
    cashFlowListSort(direction, type, listType)

private fun CashFlowViewModel.getCashFlowDataPaging(
    direction: CashFlowDirection,
    cashFlowType: CashFlowType,
    cashFlowListType: CashFlowListType,
) = getCashFlowDataPaging(direction = direction, type = cashFlowType, listType = cashFlowListType)

// A null type leaves the view model's type as it is.
private fun CashFlowViewModel.setCashFlowType(type: CashFlowType?) {
    if (type != null) setCashFlowType(type = type)
}

@JvmName("cashFlowTabIndexOrAll")
private fun cashFlowTabIndex(cashFlowListType: CashFlowListType?): Int = cashFlowTabIndex(cashFlowListType ?: CashFlowListType.ALL)

// The screen's call: the shown tab's list, the list of each pager page, and the screen's handlers.
@Composable
private fun CashFlowContent(
    cashFlowList: LazyPagingItems<CashFlowItemResponse>?,
    listItemKey: (Int) -> Any,
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<Long>,
    cashFlowType: CashFlowType,
    cashFlowListType: CashFlowListType,
    onListTypeChange: (CashFlowListType) -> Unit,
    listViewType: ListViewType,
    orderColumn: CashFlowOrderColumn,
    showFilterBottomSheet: MutableState<Boolean>,
    showPrintBottomSheet: MutableState<Boolean>,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    isExportExcelButtonLoading: Boolean,
    canSaveCashFlow: Boolean,
    canEditCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    canPrintCashFlow: Boolean,
    canExportExcelCashFlow: Boolean,
    onListViewTypeChange: (ListViewType) -> Unit,
    onOrderColumnChange: (CashFlowOrderColumn) -> Unit,
    onBackClick: () -> Unit,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onEditClick: (Long) -> Unit,
    onViewClick: (Long) -> Unit,
    onCopyClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPrintClick: (Long) -> Unit,
    onReceiptPrintClick: (Long) -> Unit,
    onExportExcelClick: () -> Unit,
    onComingSoonClick: () -> Unit,
    screenContent: @Composable () -> Unit,
    platform: Platform,
    cashFlowListForTab: (Int) -> LazyPagingItems<CashFlowItemResponse>?,
    onDocumentClick: (Long) -> Unit,
    onInvoiceClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
) = CashFlowContent(
    activeCashFlowList = cashFlowList,
    cashFlowListForTab = cashFlowListForTab,
    direction = direction,
    selectedIds = selectedIds,
    cashFlowType = cashFlowType,
    cashFlowListType = cashFlowListType,
    onCashFlowListTypeClick = onListTypeChange,
    listViewType = listViewType,
    orderColumn = orderColumn,
    showFilterBottomSheet = showFilterBottomSheet,
    showPrintBottomSheet = showPrintBottomSheet,
    showReceiptPrintBottomSheet = showReceiptPrintBottomSheet,
    moreButtonLoading = isExportExcelButtonLoading,
    canSaveCashFlow = canSaveCashFlow,
    canEditCashFlow = canEditCashFlow,
    canDeleteCashFlow = canDeleteCashFlow,
    canPrintCashFlow = canPrintCashFlow,
    canExportExcelCashFlow = canExportExcelCashFlow,
    onViewChangeClick = onListViewTypeChange,
    onSortItemClick = onOrderColumnChange,
    onBackClick = onBackClick,
    onItemClick = onItemClick,
    onDocumentClick = onDocumentClick,
    onInvoiceClick = onInvoiceClick,
    onContactClick = onContactClick,
    onDeleteClick = onDeleteClick,
    onEditClick = onEditClick,
    onCopyClick = onCopyClick,
    onExportExcelClick = onExportExcelClick,
    onFutureUpdateClick = onComingSoonClick,
    bottomSheetContent = screenContent,
    platform = platform,
)

@Composable
private fun cashFlowScaffoldTopBar(
    cashFlowTypeParam: CashFlowDirection,
    cashFlowType: CashFlowType?,
    onBackClick: () -> Unit,
    isAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    currentCashFlowList: LazyPagingItems<CashFlowItemResponse>?,
    canPrintCashFlow: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    selectCashFlowWarning: String,
    canExportExcelCashFlow: Boolean,
    onExportExcelClick: () -> Unit,
    canEditCashFlow: Boolean,
    onEditClick: (Long) -> Unit,
    canSaveCashFlow: Boolean,
    onCopyClick: (Long) -> Unit,
    canDeleteCashFlow: Boolean,
    onDeleteClick: (Long) -> Unit,
    moreButtonLoading: Boolean,
) = cashFlowContentAppBar(
    cashFlowTypeParam, cashFlowType ?: CashFlowType.CONTACT, onBackClick, isAllTab, selectedIds, currentCashFlowList,
    canPrintCashFlow, showPrintBottomSheet, mySnackBar, emptyListExportWarning, showReceiptPrintBottomSheet,
    selectCashFlowWarning, canExportExcelCashFlow, onExportExcelClick, canEditCashFlow, onEditClick, canSaveCashFlow,
    onCopyClick, canDeleteCashFlow, onDeleteClick, moreButtonLoading
)

@Composable
private fun AppBar(title: String, isCenterContentEnabled: Boolean, onBackClick: () -> Unit, content: @Composable () -> Unit) =
    AppBar(title = title, onBackClick = onBackClick, showMoreButton = true, moreButtons = content)

// The bar's menu: a delete with no single id deletes the selection (the dialog falls back to it).
@Composable
private fun cashFlowContentBarContent(
    isAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    currentCashFlowList: LazyPagingItems<CashFlowItemResponse>?,
    canPrintCashFlow: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    selectCashFlowWarning: String,
    canExportExcelCashFlow: Boolean,
    onExportExcelClick: () -> Unit,
    canEditCashFlow: Boolean,
    onEditClick: (Long) -> Unit,
    canSaveCashFlow: Boolean,
    onCopyClick: (Long) -> Unit,
    canDeleteCashFlow: Boolean,
    onDeleteClick: (Long) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) = CashFlowMenuBox(
    isAllTab, selectedIds, currentCashFlowList, canPrintCashFlow, showPrintBottomSheet, mySnackBar,
    emptyListExportWarning, showReceiptPrintBottomSheet, selectCashFlowWarning, canExportExcelCashFlow,
    onExportExcelClick, canEditCashFlow, onEditClick, canSaveCashFlow, onCopyClick, canDeleteCashFlow,
    { id -> (id ?: selectedIds.firstOrNull())?.let(onDeleteClick) }, moreButtonLoading, showMenu
)

@Composable
private fun cashFlowScaffoldContent(
    pagerState: PagerState,
    scope: CoroutineScope,
    showFilterBottomSheet: MutableState<Boolean>,
    isItemsTab: Boolean,
    isContactAllTable: Boolean,
    popupSortShow: MutableState<Boolean>,
    orderColumn: CashFlowOrderColumn?,
    listViewType: ListViewType?,
    onSortItemClick: (CashFlowOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    cashFlowListForTab: (Int) -> LazyPagingItems<CashFlowItemResponse>?,
    cashFlowType: CashFlowType?,
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<Long>,
    platform: Platform?,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
    onInvoiceClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onEditClick: (Long) -> Unit,
    onCopyClick: (Long) -> Unit,
    canEditCashFlow: Boolean,
    canSaveCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    paddingValues: PaddingValues,
) = CashFlowPageContent(
    pagerState = pagerState,
    coroutineScope = scope,
    showFilterBottomSheet = showFilterBottomSheet,
    isItemsTab = isItemsTab,
    isContactAllTable = isContactAllTable,
    popupSortShow = popupSortShow,
    orderColumn = orderColumn ?: CashFlowOrderColumn.DATE_DESC,
    listViewType = listViewType ?: ListViewType.LIST,
    onSortItemClick = { column -> sortItemClick(onSortItemClick, column) },
    onViewChangeClick = onViewChangeClick,
    cashFlowListForTab = cashFlowListForTab,
    cashFlowType = cashFlowType ?: CashFlowType.CONTACT,
    direction = direction,
    selectedIds = selectedIds,
    platform = platform ?: Platform.UNKNOW,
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
    paddingValue = paddingValues,
)

@Composable
private fun MyTab(modifier: Modifier, selectedTabIndex: Int, tabList: List<TabItem>, isScrollable: Boolean, onClick: (Int) -> Unit) =
    MyTab(modifier = modifier, currentTab = selectedTabIndex, tabList = tabList, scrollable = isScrollable, onClick = onClick)

private fun sortItemSelected(onSortItemClick: (OrderColumn) -> Unit, item: OrderColumn) = onSortItemClick(item)

@Composable
private fun SortDropDown(
    popupShow: MutableState<Boolean>,
    sortList: List<TableSort>,
    listViewTypeList: List<ListViewType>,
    currentSort: OrderColumn,
    currentView: ListViewType,
    onSortItemClick: (OrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
) = SortDropDown(
    popupShow = popupShow, sortList = sortList, listViewTypeList = listViewTypeList, currentSort = currentSort,
    currentView = currentView, onSortClick = onSortItemClick, onViewChangeClick = onViewChangeClick
)

// One pager page: the table of the tab at [page], with its header, table rows and list rows.
@Composable
private fun pagerPageContent(
    cashFlowListForTab: (Int) -> LazyPagingItems<CashFlowItemResponse>?,
    cashFlowType: CashFlowType,
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<Long>,
    listViewType: ListViewType,
    platform: Platform,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
    onInvoiceClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onEditClick: (Long) -> Unit,
    onCopyClick: (Long) -> Unit,
    canEditCashFlow: Boolean,
    canSaveCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    pagerScope: PagerScope,
    page: Int,
) {
    val cashFlowList = cashFlowListForTab(page)
    val listType = cashFlowListTypeForTab(page)
    val isAllTab = listType == CashFlowListType.ALL
    val isItemsTab = listType == CashFlowListType.ITEMS
    val isContactAllTable = isAllTab && cashFlowType == CashFlowType.CONTACT
    val columns: List<TableColumn> = if (isItemsTab) {
        SourceCashFlowColumn.entries
    } else if (isContactAllTable) {
        ContactCashFlowColumn.entries
    } else {
        OtherCashFlowColumn.entries
    }
    Table(
        lazyListState = rememberLazyListState(),
        lazyTableState = rememberLazyListState(),
        list = cashFlowList,
        key = { index -> cashFlowList?.peek(index)?.let { itemKey(isItemsTab, it) } ?: index },
        columns = columns.toMutableList(),
        listViewType = listViewType,
        onRefresh = { cashFlowList?.refresh() },
        onRetry = { cashFlowList?.retry() },
        tableHeader = { tableHeader(isItemsTab, isContactAllTable, this) },
        tableRow = { index, item ->
            cashFlowSelectableRow(
                isItemsTab, isAllTab, isContactAllTable, selectedIds, onItemClick, onDocumentClick, onContactClick,
                onInvoiceClick, index, item
            )
        },
        listContent = { item ->
            cashFlowListItem(
                isItemsTab, isAllTab, cashFlowType, selectedIds, canEditCashFlow, canSaveCashFlow, canDeleteCashFlow,
                onItemClick, onDeleteClick, onEditClick, onCopyClick, onContactClick, item
            )
        },
        emptyTitle = when (cashFlowType) {
            CashFlowType.INCOME -> stringResource(TextKey.no_income_found)
            CashFlowType.COST -> stringResource(TextKey.no_expense_found)
            else -> if (direction == CashFlowDirection.RECEIVE) stringResource(TextKey.no_receipt_found) else stringResource(TextKey.no_payment_found)
        },
        platform = platform,
        isItemSelected = { item -> isCashFlowItemSelected(isAllTab, selectedIds, item) },
        onItemSelectionChange = { item, checked -> setCashFlowItemChecked(selectedIds, item, checked) },
    )
}

// A list row: the card opens the entry, or toggles it once a selection is active.
@Composable
private fun CashFlowListItemContent(
    item: CashFlowItemResponse,
    titleText: String?,
    onTitleClick: (() -> Unit)?,
    enableSelection: Boolean,
    selectedIds: SnapshotStateList<Long>,
    onDeleteClick: (Long) -> Unit,
    onEditClick: (Long) -> Unit,
    onCopyClick: (Long) -> Unit,
    canEditCashFlow: Boolean,
    canCopyCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    onClick: (CashFlowItemResponse) -> Unit,
) {
    val showMenu = remember { mutableStateOf(false) }
    val onCheckBoxClick = remember(selectedIds, item) {
        { if (!selectedIds.remove(item.id)) selectedIds.add(item.id); Unit }
    }
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (enableSelection && selectedIds.isNotEmpty()) {
            RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp, bottomStart = 22.dp, bottomEnd = 0.dp)
        } else {
            null
        },
        onClick = { if (enableSelection && selectedIds.isNotEmpty()) onCheckBoxClick() else onClick(item) },
    ) {
        cashFlowListItemClickBox(
            item, showMenu, selectedIds, enableSelection, titleText, onTitleClick ?: {}, onEditClick, onCopyClick,
            onDeleteClick, canEditCashFlow, canCopyCashFlow, canDeleteCashFlow, onCheckBoxClick
        )
    }
}

@Composable
private fun ListItemLinkText(text: String, onClick: (() -> Unit)?, textStyle: TextStyle, fontSize: TextUnit) =
    ListItemLinkText(text = text, onClick = onClick, style = textStyle, fontSize = fontSize)

@Composable
private fun Decimal.formatCurrency(withCurrency: Boolean): String = formatCurrency(currency = withCurrency)

// A menu entry that is not visible is shown disabled.
private fun PopUpMenuItem(
    id: Int,
    popUpItem: PopUpItem,
    title: String,
    icon: ImageVector?,
    iconColor: Color,
    textColor: Color,
    onClick: () -> Unit,
    isVisible: Boolean = true,
) = PopUpMenuItem(order = id, id = popUpItem, label = title, icon = icon, color = textColor, iconColor = iconColor, enabled = isVisible, action = onClick)

private fun PopUpMenuItem(
    order: Int,
    id: PopUpItem,
    label: String,
    icon: ImageVector?,
    color: Color,
    iconColor: Color,
    hasBottomDivider: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) = PopUpMenuItem(
    order = order, id = id, label = label, icon = icon, color = color, iconColor = iconColor,
    hasBottomDivider = hasBottomDivider, enabled = enabled, action = onClick
)

@Composable
private fun cashFlowListItemCheckBox(boxScope: BoxScope, selectedIds: SnapshotStateList<Long>, item: CashFlowItemResponse, onCheckBoxClick: () -> Unit) =
    with(boxScope) { CashFlowListItemCheckbox(selectedIds, item, onCheckBoxClick) }

@Composable
private fun RowScope.RowColumnTextContent(content: String?, column: TableColumn, drawEnd: Boolean) =
    RowColumnTextContent(text = content, columnConfig = column, isLast = drawEnd)

@Composable
private fun RowScope.RowColumnLinkContent(content: String?, column: TableColumn, onClick: (() -> Unit)?, drawEnd: Boolean) =
    RowColumnLinkContent(text = content, onClick = onClick, columnConfig = column, isLast = drawEnd)

@Composable
private fun RowScope.RowColumnCheckBoxContent(isSelected: Boolean, column: TableColumn, onCheckedChange: ((Boolean) -> Unit)?) =
    RowColumnCheckBoxContent(checked = isSelected, onCheckedChange = onCheckedChange, columnConfig = column)

private fun toggleContactSelection(selectedIds: SnapshotStateList<Long>, item: CashFlowItemResponse, checked: Boolean) =
    toggleCashFlowItemSelection(selectedIds, item, checked)

private fun toggleOtherSelection(selectedIds: SnapshotStateList<Long>, item: CashFlowItemResponse, checked: Boolean) =
    selectCashFlowItem(selectedIds, item, checked)

@Composable
private fun RowScope.cashFlowRowContent(
    pageIsItemsTab: Boolean,
    index: Int,
    item: CashFlowItemResponse,
    onItemClick: (CashFlowItemResponse) -> Unit,
    pageIsContactAllTable: Boolean,
    isSelected: Boolean,
    selectedIds: SnapshotStateList<Long>,
    onDocumentClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
    onInvoiceClick: (Long) -> Unit,
) = CashFlowItemRow(
    index, item, pageIsItemsTab, pageIsContactAllTable, isSelected, selectedIds, onItemClick, onDocumentClick,
    onContactClick, onInvoiceClick
)

@Composable
private fun RowScope.HeaderColumnContent(columnConfig: TableColumn, isWeightBigger: Boolean) =
    HeaderColumnContent(columnConfig = columnConfig, isLast = isWeightBigger)

// The Select column's header is the select-all checkbox.
@Composable
private fun RowScope.HeaderColumnContent(columnConfig: TableColumn, isClickable: Boolean, isLast: Boolean = false) =
    HeaderColumnContent(columnConfig = columnConfig, checkbox = isClickable, isLast = isLast)

// The screen's sheets under its own names: the type states, the all-tab flag and the shown list
// (the flag is taken as Boolean? so this form's signature differs from the one it hands on to).
@Composable
private fun cashFlowScreenContent(
    showFilterBottomSheet: MutableState<Boolean>,
    isContactAllTable: Boolean,
    filter: Map<Filter, FilterMutableItem>,
    viewModel: CashFlowViewModel,
    cashFlowTypeState: MutableState<CashFlowType>,
    cashFlowListTypeState: MutableState<CashFlowListType>,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    direction: CashFlowDirection,
    isPrintButtonLoading: MutableState<PrintType?>,
    isTheAllTable: Boolean?,
    selectedIds: SnapshotStateList<Long>,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    isReceiptPrintButtonLoading: MutableState<PrintType?>,
    showDeleteDialog: MutableState<Boolean>,
    cashFlowList: LazyPagingItems<CashFlowItemResponse>?,
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    receiptPrintType: MutableState<PrintType?>,
    receiptPageType: MutableState<PageType>,
    selectedId: MutableState<Long?>,
) = cashFlowScreenContent(
    showFilterBottomSheet = showFilterBottomSheet,
    isContactAllTable = isContactAllTable,
    filter = filter,
    viewModel = viewModel,
    cashFlowTypeDelegate = cashFlowTypeState,
    cashFlowListTypeDelegate = cashFlowListTypeState,
    showPrintBottomSheet = showPrintBottomSheet,
    preferencesFKeys = preferencesFKeys,
    direction = direction,
    isPrintButtonLoading = isPrintButtonLoading,
    isAllTab = isTheAllTable == true,
    selectedIds = selectedIds,
    showReceiptPrintBottomSheet = showReceiptPrintBottomSheet,
    isReceiptPrintButtonLoading = isReceiptPrintButtonLoading,
    showDeleteDialog = showDeleteDialog,
    activeCashFlowList = cashFlowList,
    printType = printType,
    pageType = pageType,
    receiptPrintType = receiptPrintType,
    receiptPageType = receiptPageType,
    selectedId = selectedId,
)

@Composable
private fun FilterBottomSheet(
    show: MutableState<Boolean>,
    items: List<Filter>,
    filter: Map<Filter, FilterMutableItem>,
    onFilterChanged: (Map<Filter, FilterMutableItem>) -> Unit,
) = FilterBottomSheet(show = show, filterList = items, filter = filter, onFilterChange = onFilterChanged)

private fun cashFlowFilterChanged(
    viewModel: CashFlowViewModel,
    cashFlowTypeDelegate: MutableState<CashFlowType>,
    cashFlowListTypeDelegate: MutableState<CashFlowListType>,
    filterValues: Map<Filter, FilterMutableItem>,
) = applyFilters(viewModel, cashFlowTypeDelegate, cashFlowListTypeDelegate, filterValues)

@Composable
private fun PrintBottomSheet(
    show: MutableState<Boolean>,
    printColumns: List<TableColumn>,
    selectedItems: String,
    selectedPageType: String,
    sourcePaperSize: String,
    isButtonLoading: PrintType?,
    onPrint: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(
    show = show, columns = printColumns, columnsPreferenceKey = selectedItems, pageTypePreferenceKey = selectedPageType,
    defaultPageType = sourcePaperSize, isLoading = isButtonLoading, onPrint = onPrint
)

private fun cashFlowPrint(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    viewModel: CashFlowViewModel,
    isAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    type: PrintType,
    pType: PageType,
    printColumnList: List<PrintColumn>,
) = printCashFlows(printType, pageType, viewModel, isAllTab, selectedIds, type, pType, printColumnList)

private fun cashFlowReceiptPrint(
    receiptPrintType: MutableState<PrintType?>,
    receiptPageType: MutableState<PageType>,
    viewModel: CashFlowViewModel,
    type: PrintType,
    request: PrintCashFlowReceiptRequest,
) = printReceipts(receiptPrintType, receiptPageType, viewModel, type, request)

@Composable
private fun DeleteCashFlowDialog(
    show: MutableState<Boolean>,
    direction: CashFlowDirection,
    type: CashFlowType,
    selectedIds: List<Long>,
    onDelete: () -> Unit,
) = DeleteCashFlowDialog(showDialog = show, direction = direction, cashFlowType = type, ids = selectedIds, onDone = onDelete)

private fun ErrorResponse?.handleErrorResponse(
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    errorMessage: String,
) = handleErrorResponse(screenHelper = screenHelper, mainNavController = mainNavController, mySnackBar = mySnackBar, message = errorMessage)
