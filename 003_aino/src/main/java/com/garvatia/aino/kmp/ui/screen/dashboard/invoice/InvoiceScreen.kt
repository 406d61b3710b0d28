/*
 * Shows invoices as a pager of tabs, with one paged list per invoice type, laid out as a table or
 * a list according to a stored preference. InvoiceScreen builds one paging flow per type from the
 * view model and keeps the selected type there. It passes the lists, the selection and the
 * callbacks down to InvoiceContent, which draws the tabs, the pager and the table. The pager and
 * the view model's type follow each other in both directions: a tab click or a settled swipe
 * reports a type, and a new type scrolls the pager.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.OperationViewTypeTabs
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.columns.InvoiceColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintExcelMoreButton
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.DateTimeFormat
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/** The invoice types the list shows, one tab each, in tab order. */
private val invoiceListTypes = listOf(
    InvoiceType.SALE,
    InvoiceType.PURCHASE,
    InvoiceType.RETURN_FROM_SALE,
    InvoiceType.RETURN_FROM_PURCHASE,
    InvoiceType.WASTE,
)

/**
 * The invoice lists, one tab per type. The route may open a given type, and with dueFilter the
 * list is filtered to invoices still due, nearest due date first.
 */
@Composable
fun InvoiceScreen(
    invoiceType: InvoiceType? = null,
    dueFilter: Boolean = false,
    viewModel: InvoiceViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // The view-type write runs in a coroutine from this scope, which is tied to the screen's
    // composition, so the click handler itself does not wait on it.
    val scope = rememberCoroutineScope()
    // Starts as LIST until the preference flow emits the stored name.
    val viewTypeName by preferencesHelper
        .getString(preferencesFKeys.invoiceListViewType, ListViewType.LIST.name)
        .collectAsState(ListViewType.LIST.name)
    // A stored name that matches no ListViewType makes valueOf throw, and the list layout is used
    // instead of failing.
    val listViewType = runCatching { ListViewType.valueOf(viewTypeName) }.getOrDefault(ListViewType.LIST)
    // Ids of the selected invoices, kept across recompositions. They are cleared on each tab
    // change so that print and Excel of the new type do not carry the previous type's selection.
    val selectedInvoiceIds = remember { mutableStateListOf<Long>() }
    // Builds a LazyPagingItems for every type on each composition, walking the same fixed list in
    // the same order. remember(type) keeps each flow, so collecting does not restart on
    // recomposition, and switching tabs keeps the other lists' loaded pages.
    val listsByType = invoiceListTypes.associateWith { type ->
        remember(type) { viewModel.getInvoiceDataPaging(type) }.collectAsLazyPagingItems()
    }

    // Runs again when the route arguments change. A type outside invoiceListTypes, such as
    // INVENTORY, is ignored and the current type stays. The due filter reads invoiceType.value
    // after the set, so it applies to the route's type, or to the current one when the route gave
    // none.
    LaunchedEffect(invoiceType, dueFilter) {
        if (invoiceType != null && invoiceType in invoiceListTypes) viewModel.setInvoiceType(invoiceType)
        if (dueFilter) viewModel.applyDueInvoiceFilters(viewModel.invoiceType.value)
    }

    // Must be one of invoiceListTypes, because listsByType.getValue throws for any type that is
    // not a key.
    val currentType = viewModel.invoiceType.value
    // Back from a view, edit or delete, the list shows the stored invoices again.
    OnResume { listsByType.getValue(currentType).refresh() }
    // When the profile lacks the current type's save permission, the add button is not shown.
    val canSave = businessValue.accessProfile.hasPermission(currentType.copyInvoiceSavePermissionKey())

    // Passes the active type's list for the screen and a per-page lookup, so each pager page shows
    // its own type's list.
    InvoiceContent(
        activeInvoiceList = listsByType.getValue(currentType),
        invoiceListForTab = { index -> listsByType.getValue(invoiceListTypes[index]) },
        selectedInvoiceIds = selectedInvoiceIds,
        invoiceType = currentType,
        listViewType = listViewType,
        canSaveInvoice = canSave,
        onInvoiceTypeClick = { type ->
            selectedInvoiceIds.clear()
            viewModel.setInvoiceType(type)
        },
        onViewChangeClick = { type ->
            scope.launch { saveInvoiceListViewType(preferencesHelper, preferencesFKeys, type) }
        },
        onItemClick = { item -> browseNavController.navigate(Routes.InvoiceView(invoiceId = item.id)) },
        onAddClick = {
            mainNavController.navigate(Routes.OperationInvoice(initialInvoiceType = currentType.name))
        },
        onBackClick = { browseNavController.navigateUp() },
        moreButtons = {
            // The list's print and Excel, of the current type's filters (or its selected invoices).
            val permission = currentType.copyInvoiceSavePermissionKey().removeSuffix(".save")
            val hasRows = listsByType.getValue(currentType).itemCount > 0
            PrintExcelMoreButton(
                printData = viewModel.printData.value,
                exportExcelData = viewModel.exportExcelData.value,
                columns = InvoiceColumn.entries,
                columnsPreferenceKey = preferencesFKeys.invoiceListPrintColumns(currentType),
                pageTypePreferenceKey = preferencesFKeys.invoiceListPrintPageType(currentType),
                printEnabled = hasRows && businessValue.accessProfile.hasPermission("$permission.print"),
                excelEnabled = hasRows && businessValue.accessProfile.hasPermission("$permission.excel"),
                onPrint = { pageType, columns -> viewModel.invoicePrint(pageType, columns, selectedInvoiceIds.toList()) },
                onExportExcel = { viewModel.invoiceExportExcel(selectedInvoiceIds.toList()) },
            )
        },
    )
}

/**
 * Takes its data only through parameters and reports every action through callbacks. The defaults
 * let it be composed with null lists and an empty selection.
 */
@Composable
fun InvoiceContent(
    activeInvoiceList: LazyPagingItems<InvoiceItemResponse>? = null,
    invoiceListForTab: (Int) -> LazyPagingItems<InvoiceItemResponse>? = { activeInvoiceList },
    selectedInvoiceIds: SnapshotStateList<Long> = mutableStateListOf(),
    invoiceType: InvoiceType = InvoiceType.SALE,
    listViewType: ListViewType = ListViewType.LIST,
    canSaveInvoice: Boolean = true,
    onInvoiceTypeClick: (InvoiceType) -> Unit = {},
    onViewChangeClick: (ListViewType) -> Unit = {},
    onItemClick: (InvoiceItemResponse) -> Unit = {},
    onAddClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
    moreButtons: @Composable () -> Unit = {},
) {
    // A type missing from the tabs gives indexOf -1, and coercion turns that into 0. For example,
    // INVENTORY opens on the SALE tab, and once that page settles the effect below reports SALE.
    val activeTab = invoiceListTypes.indexOf(invoiceType).coerceAtLeast(0)
    // initialPage applies only when the state is first created, so later type changes reach the
    // pager through the effect that follows.
    val pagerState = rememberPagerState(initialPage = activeTab) { invoiceListTypes.size }
    val tabs = invoiceListTypes.map { TabItem(invoiceTypeTitle(it)) }

    // Jumps without animation when the type changes from outside, for example from a tab click or
    // the route. The check skips a scroll when the pager is already on that page.
    LaunchedEffect(activeTab) {
        if (pagerState.currentPage != activeTab) pagerState.scrollToPage(activeTab)
    }
    // Reports the type of the page a swipe settles on. The loop with the effect above ends because
    // each side compares first. A click on tab 2 sets RETURN_FROM_SALE, the pager scrolls to 2,
    // and settledPage 2 then equals invoiceType, so nothing more is called.
    LaunchedEffect(pagerState.settledPage) {
        val type = invoiceListTypes[pagerState.settledPage]
        if (type != invoiceType) onInvoiceTypeClick(type)
    }

    // Fills the screen with the surface colour and centres the Scaffold horizontally inside it.
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = { AppBar(title = invoiceTypeTitle(invoiceType), onBackClick = onBackClick, showMoreButton = true, moreButtons = moreButtons) },
            floatingActionButton = {
                if (canSaveInvoice) {
                    // Labelled with the type's title; onAddClick starts a new invoice of the
                    // current type.
                    AddFloatingButton(text = invoiceTypeTitle(invoiceType), onClick = onAddClick)
                }
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { paddingValues ->
            Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp)) {
                // The tabs take the remaining width through weight, while the view-type switch
                // keeps its own width.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The highlight follows currentPage, so it moves during a swipe before the
                    // page settles. A click does not scroll the pager itself; it reports the type,
                    // and the effect on activeTab then scrolls.
                    MyTab(
                        modifier = Modifier.weight(1f),
                        currentTab = pagerState.currentPage,
                        tabList = tabs,
                        scrollable = true,
                        onClick = { index -> onInvoiceTypeClick(invoiceListTypes[index]) },
                    )
                    // Only reports the chosen layout; the preference write and its flow bring the
                    // new listViewType back.
                    OperationViewTypeTabs(currentType = listViewType, onTypeSelected = onViewChangeClick)
                }
                // Each page asks invoiceListForTab for its own type's list rather than using the
                // active list.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize().weight(1f).padding(top = 12.dp),
                ) { page ->
                    val list = invoiceListForTab(page)
                    // The Select column is left out. InvoiceTableRow writes its cells in a fixed
                    // order, so they line up with the header only while that order matches
                    // InvoiceColumn's entry order without Select.
                    val columns = InvoiceColumn.entries.filter { it != InvoiceColumn.Select }
                    // peek reads an item without triggering a page load. The invoice id keeps each
                    // row's identity across refreshes, and the index is used while an item is
                    // still null.
                    Table(
                        list = list,
                        key = { index -> list?.peek(index)?.id ?: index },
                        columns = columns.toMutableList(),
                        listViewType = listViewType,
                        onRefresh = { list?.refresh() },
                        onRetry = { list?.retry() },
                        tableHeader = {
                            columns.forEachIndexed { index, column ->
                                HeaderColumnContent(column, isLast = index == columns.lastIndex)
                            }
                        },
                        tableRow = { index, item -> InvoiceTableRow(index, item, onItemClick) },
                        listContent = { item -> InvoiceListItemContent(item, selectedInvoiceIds, onItemClick) },
                        emptyTitle = stringResource(TextKey.empty_list),
                    )
                }
            }
        }
    }
}

/**
 * The index is the row's position in the paged list, so the Order cell counts from 1; index 0
 * shows "1".
 */
@Composable
private fun InvoiceTableRow(index: Int, item: InvoiceItemResponse, onItemClick: (InvoiceItemResponse) -> Unit) {
    Row(modifier = Modifier.clickable { onItemClick(item) }) {
        RowColumnTextContent((index + 1).toString(), columnConfig = InvoiceColumn.Order)
        // An invoice without a document number shows "-".
        RowColumnTextContent(item.documentNumber?.toString() ?: "-", columnConfig = InvoiceColumn.DocumentNumber)
        RowColumnTextContent(item.invoiceNumber.toString(), columnConfig = InvoiceColumn.InvoiceNumber)
        // Both dates in the row use the same day-month-year format.
        RowColumnTextContent(item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY), columnConfig = InvoiceColumn.Date)
        RowColumnTextContent(item.reference, columnConfig = InvoiceColumn.Reference)
        RowColumnTextContent(item.contactName, columnConfig = InvoiceColumn.ContactName)
        RowColumnTextContent(item.totalPrice.formatCurrency(), columnConfig = InvoiceColumn.TotalPrice)
        RowColumnTextContent(item.totalCheckoutPrice.formatCurrency(), columnConfig = InvoiceColumn.TotalCheckout)
        RowColumnTextContent(item.remainingPrice.formatCurrency(), columnConfig = InvoiceColumn.Remaining)
        RowColumnTextContent(item.dueDate.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY), columnConfig = InvoiceColumn.DueDate)
        RowColumnTextContent(invoiceStatusTitle(item.status), columnConfig = InvoiceColumn.Status)
        // isLast marks the final cell of the row, as the header does for its last column.
        RowColumnTextContent(item.project, columnConfig = InvoiceColumn.Project, isLast = true)
    }
}

/** One invoice in the list layout: number, contact, date, status and amounts. */
@Composable
fun InvoiceListItemContent(
    item: InvoiceItemResponse,
    selectedInvoiceIds: SnapshotStateList<Long> = mutableStateListOf(),
    onItemClick: (InvoiceItemResponse) -> Unit = {},
) {
    // Reading the snapshot list makes the item recompose when the selection changes. An id in
    // selectedInvoiceIds gets the secondaryContainer background, and any other item gets
    // surfaceContainerLowest.
    val selected = item.id in selectedInvoiceIds
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surfaceContainerLowest
            )
            .clickable { onItemClick(item) }
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The number takes the free width through weight, which pushes the status label to the
        // row's end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(TextKey.number) + " " + item.invoiceNumber,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            Text(invoiceStatusTitle(item.status), style = MaterialTheme.typography.labelMedium)
        }
        Text(item.contactName, style = MaterialTheme.typography.bodyMedium)
        Row {
            Text(item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY), modifier = Modifier.weight(1f))
            Text(item.totalPrice.formatCurrency())
        }
        // The remaining line appears only when the remaining amount is not zero, so a fully
        // settled invoice shows only its total.
        if (!item.remainingPrice.isZero()) {
            Text(
                stringResource(TextKey.remaining) + ": " + item.remainingPrice.formatCurrency(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The when covers every InvoiceType, and WASTE and INVENTORY share one title.
 */
@Composable
internal fun invoiceTypeTitle(type: InvoiceType): String = when (type) {
    InvoiceType.SALE -> stringResource(TextKey.sales_invoices)
    InvoiceType.PURCHASE -> stringResource(TextKey.purchase_invoices)
    InvoiceType.RETURN_FROM_SALE -> stringResource(TextKey.sales_return_invoices)
    InvoiceType.RETURN_FROM_PURCHASE -> stringResource(TextKey.purchase_return_invoices)
    InvoiceType.WASTE, InvoiceType.INVENTORY -> stringResource(TextKey.waste_invoices)
}

/**
 * Maps each InvoiceStatus to its shown label; CHECKOUT appears as settled and
 * INCOMPLETELY_CHECKOUT as partially settled.
 */
@Composable
internal fun invoiceStatusTitle(status: InvoiceStatus): String = when (status) {
    InvoiceStatus.DRAFT -> stringResource(TextKey.draft)
    InvoiceStatus.CONFIRMED -> stringResource(TextKey.approved)
    InvoiceStatus.CHECKOUT -> stringResource(TextKey.settled)
    InvoiceStatus.INCOMPLETELY_CHECKOUT -> stringResource(TextKey.partially_settled)
    InvoiceStatus.RETURNED -> stringResource(TextKey.refunded)
}
