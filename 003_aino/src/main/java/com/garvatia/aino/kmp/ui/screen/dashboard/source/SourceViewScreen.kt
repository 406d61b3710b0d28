/*
 * Shows one money source on a two-page pager: a details page built from sourceItemData and a page
 * of paged transactions. An effect keyed on the source id hands the id to the view model and loads
 * the detail. Tapping the current tab, or coming back to the screen after the first resume,
 * refreshes only the visible page. The period and project filters live in the view model, and each
 * change reloads the detail at once. The transaction filter sheet writes a separate set of
 * filters. The edit and delete entries depend on the loaded source's type and its permission keys.
 * The list-or-table choice is stored in preferences.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.CreditCard
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceTransactionItemResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.OperationViewTypeTabs
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.columns.SourceTransactionColumn
import com.garvatia.aino.kmp.ui.model.columns.SourceTransactionFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintExcelMoreButton
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.adamglin.phosphoricons.regular.FunnelSimple
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.DateTimeFormat
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Page indices. They must match the order of the tabs list built below.
 */
private const val SOURCE_VIEW_TAB_DETAILS = 0
private const val SOURCE_VIEW_TAB_TRANSACTIONS = 1

/**
 * Shows one bank, cashbox or wallet: its details and balance on the first tab and its transactions
 * on the second, which the route may open directly, both over the period and project chosen above
 * them. The ⋮ prints or exports the transactions, its caret edits or deletes the source.
 */
@Composable
fun SourceViewScreen(
    sourceId: Long,
    showTransactions: Boolean = false,
    viewModel: SourceViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    val sourceItemState by viewModel.sourceItemData.collectAsState()
    // A success holding another id counts as no source, so an earlier source's details never
    // appear under this id.
    val source = (sourceItemState as? State.Success)?.data?.takeIf { it.id == sourceId }
    // Only consulted when source is null, to choose between the spinner and the failure view.
    val isLoading = sourceItemState is State.Loading
    val transactions = viewModel.sourceTransactionDataPaging.collectAsLazyPagingItems()
    // Passed as MutableState to the dialog, which can set it back to false itself.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showFilterSheet = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // Starts false so the first OnResume call only arms the flag and leaves the initial load to
    // the effect below. It is keyed on sourceId, so a new id disarms it again.
    val shouldRefreshOnResume = remember(sourceId) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The view-type name stored in preferences. It reads TABLE until the flow emits.
    val viewTypeName by preferencesHelper
        .getString(preferencesFKeys.sourceViewTransactionListViewType, ListViewType.TABLE.name)
        .collectAsState(ListViewType.TABLE.name)
    // valueOf throws on an unknown or stale stored name; runCatching turns that into TABLE.
    val listViewType = runCatching { ListViewType.valueOf(viewTypeName) }.getOrDefault(ListViewType.TABLE)
    val tabs = listOf(
        TabItem(stringResource(TextKey.profile)),
        TabItem(stringResource(TextKey.transactions)),
    )
    // The route's flag picks the opening page. pageCount reads the tabs list, which always has two
    // entries.
    val pagerState = rememberPagerState(
        initialPage = if (showTransactions) SOURCE_VIEW_TAB_TRANSACTIONS else SOURCE_VIEW_TAB_DETAILS,
        pageCount = { tabs.size },
    )
    // Remembered per view model and id, so one stable lambda is shared by the effect, the resume
    // handler, the tabs and the filters.
    val loadDetail = remember(viewModel, sourceId) { { viewModel.loadSourceViewDetail(sourceId) } }

    // Runs on first composition and on every new sourceId. It sets the id on the view model before
    // loading the detail.
    LaunchedEffect(sourceId) {
        viewModel.setSourceTransactionSourceId(sourceId)
        loadDetail()
    }
    OnResume {
        if (shouldRefreshOnResume.value) {
            // Refreshes only the page in view: the detail for the first page, the paging source
            // for the second.
            if (pagerState.currentPage == SOURCE_VIEW_TAB_DETAILS) loadDetail() else transactions.refresh()
        } else {
            shouldRefreshOnResume.value = true
        }
    }

    val sourceType = source?.type
    val access = businessValue.accessProfile
    val onSurface = MaterialTheme.colorScheme.onSurface
    val errorColor = MaterialTheme.colorScheme.error
    // Empty until a source with a type has loaded, and then holds only what the user's permissions
    // for that type allow. Edit opens the operation screen with the id and the type's name; delete
    // only raises the dialog.
    val menuItems = buildList {
        if (sourceType != null && access.hasPermission(sourceType.editPermissionKey())) add(
            PopUpMenuItem(
                order = 1, id = PopUpItem.EDIT, label = stringResource(TextKey.edit),
                icon = PhosphorIcons.Regular.PencilSimple, color = onSurface, iconColor = onSurface,
                action = { mainNavController.navigate(Routes.OperationSource(sourceId = sourceId, sourceType = sourceType.name)) },
            )
        )
        if (sourceType != null && access.hasPermission(sourceType.deletePermissionKey())) add(
            PopUpMenuItem(
                order = 2, id = PopUpItem.DELETE, label = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash, color = errorColor, iconColor = errorColor,
                action = { showDeleteDialog.value = true },
            )
        )
    }

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = source?.name ?: stringResource(TextKey.money_source),
                    onBackClick = { browseNavController.navigateUp() },
                    showMoreButton = true,
                    moreButtons = {
                        // The ⋮ prints or exports the transactions tab; the caret edits or deletes.
                        val tab = pagerState.currentPage
                        val hasRows = tab == SOURCE_VIEW_TAB_TRANSACTIONS && transactions.itemCount > 0
                        PrintExcelMoreButton(
                            printData = viewModel.sourceViewPrintData.value,
                            exportExcelData = viewModel.sourceViewExportExcelData.value,
                            columns = SourceTransactionColumn.entries,
                            columnsPreferenceKey = preferencesFKeys.sourceViewTransactionPrintColumns,
                            pageTypePreferenceKey = preferencesFKeys.sourceViewTransactionPrintPageType,
                            printEnabled = hasRows && sourceType != null && access.hasPermission(sourceType.printPermissionKey()),
                            excelEnabled = hasRows && sourceType != null && access.hasPermission(sourceType.excelPermissionKey()),
                            caretItems = menuItems,
                            onPrint = { pageType, columns -> viewModel.sourceViewPrint(tab, pageType, columns) },
                            onExportExcel = { viewModel.sourceViewExportExcel(tab) },
                        )
                    },
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp)) {
                // Tapping the tab already shown reloads it. Any other tab animates the pager in a
                // coroutine, because animateScrollToPage suspends.
                MyTab(
                    currentTab = pagerState.currentPage,
                    tabList = tabs,
                    onClick = { index ->
                        if (index == pagerState.currentPage) {
                            if (index == SOURCE_VIEW_TAB_DETAILS) loadDetail() else transactions.refresh()
                        } else {
                            scope.launch { pagerState.animateScrollToPage(index) }
                        }
                    },
                )
                // The period and project of the balance and the transactions.
                val detailFilters = viewModel.sourceDetailFilters.value
                // Each callback copies the current filters with only the changed fields and then
                // reloads the detail. Clearing a project sets the id to null and the name to an
                // empty string.
                DateRangeProjectFilters(
                    modifier = Modifier.padding(top = 8.dp),
                    datePickerExpanded = datePickerExpanded,
                    calendarType = LocalCalendar.current,
                    startDate = detailFilters.startDate,
                    endDate = detailFilters.endDate,
                    projectId = detailFilters.projectId,
                    projectName = detailFilters.projectName,
                    onDateSelected = { start, end ->
                        viewModel.updateSourceDetailFilters(detailFilters.copy(startDate = start, endDate = end))
                        loadDetail()
                    },
                    onProjectSelected = { id, name ->
                        viewModel.updateSourceDetailFilters(detailFilters.copy(projectId = id, projectName = name))
                        loadDetail()
                    },
                    onClearProject = {
                        viewModel.updateSourceDetailFilters(detailFilters.copy(projectId = null, projectName = ""))
                        loadDetail()
                    },
                )
                // With two pages, a beyond-viewport count of 1 keeps the hidden page composed, so
                // switching tabs does not rebuild it.
                HorizontalPager(
                    state = pagerState,
                    beyondViewportPageCount = 1,
                    modifier = Modifier.fillMaxSize().weight(1f).padding(top = 12.dp),
                ) { page ->
                    if (page == SOURCE_VIEW_TAB_DETAILS) {
                        // A loaded source wins. A refresh turns the state to Loading, which makes
                        // source null, so the spinner replaces the details until the result
                        // arrives. An error, or a success for another id, shows the failure view.
                        when {
                            source != null -> SourceDetailsContent(source)
                            isLoading -> LoadingView()
                            else -> EmptyView(title = stringResource(TextKey.money_source_load_failed))
                        }
                    } else {
                        Column(modifier = Modifier.fillMaxSize()) {
                            Row(modifier = Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                                // Opens the FilterBottomSheet declared after the Scaffold.
                                AppBarButton(onClick = { showFilterSheet.value = true }, icon = PhosphorIcons.Regular.FunnelSimple, iconSize = 18.dp)
                                // The choice is only written to preferences. The layout changes
                                // when the preference flow emits the new name and listViewType is
                                // derived from it again.
                                OperationViewTypeTabs(
                                    currentType = listViewType,
                                    onTypeSelected = { type ->
                                        scope.launch { saveTransactionListViewType(preferencesHelper, preferencesFKeys, type) }
                                    },
                                )
                            }
                            // peek reads an item without triggering a page load. A slot not yet
                            // loaded has no item, so its index stands in as the key.
                            Table(
                                list = transactions,
                                key = { index -> transactions.peek(index)?.id ?: index },
                                columns = SourceTransactionColumn.entries.toMutableList(),
                                listViewType = listViewType,
                                onRefresh = { transactions.refresh() },
                                onRetry = { transactions.retry() },
                                tableHeader = {
                                    SourceTransactionColumn.entries.forEachIndexed { index, column ->
                                        HeaderColumnContent(column, isLast = index == SourceTransactionColumn.entries.lastIndex)
                                    }
                                },
                                tableRow = { index, item ->
                                    SourceTransactionTableRow(index, item) { openSourceTransaction(browseNavController, item) }
                                },
                                listContent = { item ->
                                    SourceTransactionListItem(item) { openSourceTransaction(browseNavController, item) }
                                },
                                emptyTitle = stringResource(TextKey.transactions),
                            )
                        }
                    }
                }
            }
        }
    }

    // Keys are cast between Filter and SourceTransactionFilter in both directions, which depends
    // on every SourceTransactionFilter entry also being a Filter.
    FilterBottomSheet(
        show = showFilterSheet,
        filterList = SourceTransactionFilter.entries,
        filter = viewModel.sourceTransactionFilterConfigs.mapKeys { it.key as Filter },
        onFilterChange = { filters -> viewModel.updateSourceTransactionFilters(filters.mapKeys { it.key as SourceTransactionFilter }) },
    )

    // Shown while showDeleteDialog is true, for this screen's id. On done it leaves the screen
    // through the browse navigator.
    DeleteSourceDialog(
        showDialog = showDeleteDialog,
        sourceIdRequest = SourceIdRequest(id = sourceId),
        viewModel = viewModel,
        onDone = { browseNavController.navigateUp() },
    )
}

/** Opens the record a transaction line came from: its invoice, cash flow, transfer or journal entry. */
private fun openSourceTransaction(navController: NavHostController, item: SourceTransactionItemResponse) {
    // The first id present wins, in the order invoice, cash flow, transfer, journal document. A
    // cash flow also needs its direction, and a line with none of these ids does nothing.
    when {
        item.invoiceId != null -> navController.navigate(Routes.InvoiceView(invoiceId = item.invoiceId))
        // Direction and type travel as enum names. The type may be null.
        item.cashFlowId != null && item.cashFlowDirection != null -> navController.navigate(
            Routes.CashFlowView(item.cashFlowId, item.cashFlowDirection.name, item.cashFlowType?.name)
        )
        item.transferId != null -> navController.navigate(Routes.TransferView(item.transferId))
        item.documentId != null -> navController.navigate(Routes.DocumentView(item.documentId))
    }
}

@Composable
private fun SourceDetailsContent(source: SourceItemResponse) {
    // Rows in order: name, type, account number and card number when not blank, then balance.
    val items = buildList {
        add(DetailSpecItem(stringResource(TextKey.name), sourceDisplayName(source.name, source.accountingCode), PhosphorIcons.Duotone.Bank))
        add(
            DetailSpecItem(
                stringResource(TextKey.type),
                stringResource(
                    when (source.type) {
                        // The when has no else, so every SourceType value needs a branch here and
                        // a new type will not compile without one.
                        SourceType.BANK -> TextKey.bank
                        SourceType.CASH -> TextKey.cashbox
                        SourceType.WALLET -> TextKey.wallet
                    }
                ),
                PhosphorIcons.Duotone.Bank,
            )
        )
        if (source.accountNo.isNotBlank()) {
            add(DetailSpecItem(stringResource(TextKey.account_number), source.accountNo, PhosphorIcons.Duotone.Hash))
        }
        if (source.cardNo.isNotBlank()) {
            add(DetailSpecItem(stringResource(TextKey.card_number), source.cardNo, PhosphorIcons.Duotone.CreditCard))
        }
        // The balance row shows the source's inventory field, formatted as currency.
        add(DetailSpecItem(stringResource(TextKey.balance), source.inventory.formatCurrency(), PhosphorIcons.Duotone.CurrencyCircleDollar))
    }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        DetailSpecsCard(items = items)
    }
}

/**
 * The header draws SourceTransactionColumn.entries in declaration order, so these cells line up
 * with it only while this call order matches that order. Only the last cell passes isLast.
 */
@Composable
private fun SourceTransactionTableRow(index: Int, item: SourceTransactionItemResponse, onClick: () -> Unit) =
    Row(modifier = Modifier.clickable(onClick = onClick)) {
        // The row number is one-based, so index 0 shows "1".
        RowColumnTextContent((index + 1).toString(), columnConfig = SourceTransactionColumn.Order)
        RowColumnTextContent(item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY), columnConfig = SourceTransactionColumn.Date)
        RowColumnTextContent(item.documentNumber.toString(), columnConfig = SourceTransactionColumn.DocumentNumber)
        RowColumnTextContent(item.description, columnConfig = SourceTransactionColumn.Description)
        // A null debtor or creditor leaves its cell empty, where the list view shows "-".
        RowColumnTextContent(item.debtor?.formatCurrency() ?: "", columnConfig = SourceTransactionColumn.Debtor)
        RowColumnTextContent(item.creditor?.formatCurrency() ?: "", columnConfig = SourceTransactionColumn.Creditor)
        RowColumnTextContent(item.balance.formatCurrency(), columnConfig = SourceTransactionColumn.Balance)
        RowColumnTextContent(item.diagnosis, columnConfig = SourceTransactionColumn.Diagnosis)
        // The reference is shown only when positive: 42 shows "42", while 0 or a negative value
        // leaves the cell blank.
        RowColumnTextContent(item.reference.takeIf { it > 0 }?.toString() ?: "", columnConfig = SourceTransactionColumn.Reference, isLast = true)
    }

@Composable
private fun SourceTransactionListItem(item: SourceTransactionItemResponse, onClick: () -> Unit) {
    // The list form of a row: date and balance first, then an optional description, then debit and
    // credit side by side.
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp)) {
        Row {
            Text(item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY), modifier = Modifier.weight(1f))
            Text(item.balance.formatCurrency())
        }
        // A blank description adds no line, so such rows are shorter.
        if (item.description.isNotBlank()) Text(item.description, style = MaterialTheme.typography.bodySmall)
        Row {
            // A missing amount shows "-" after the label rather than an empty string, so the label
            // never stands alone.
            Text(stringResource(TextKey.debit) + ": " + (item.debtor?.formatCurrency() ?: "-"), modifier = Modifier.weight(1f))
            Text(stringResource(TextKey.credit) + ": " + (item.creditor?.formatCurrency() ?: "-"), modifier = Modifier.weight(1f))
        }
    }
}
