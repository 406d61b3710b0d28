/*
 * Shows one account's ledger transactions as a paged table, with date-range, project and detail
 * filters, a sort menu, a filter sheet, and print and Excel exports. AccountTransactionsScreen
 * holds the screen's UI flags, initialises AccountTransactionsViewModel once from its navigation
 * arguments, and passes the view model's paging flow, filters and totals to the top bar and the
 * table. User actions go back to the view model as calls to updateFilters, updateColumnFilters,
 * updateOrderColumn, print and exportExcel. Filter, sort, dropdown and loading flags are
 * MutableState objects created in the screen and passed down, so every composable that receives
 * one reads and writes the same value. The private forwarders near the end map the screen's own
 * parameter names and shapes onto those of the shared components and the view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.AinoBackground
import com.garvatia.aino.kmp.ui.component.AinoCard
import com.garvatia.aino.kmp.ui.component.AinoLoading
import com.garvatia.aino.kmp.ui.component.AinoPopUpMenu
import com.garvatia.aino.kmp.ui.component.AinoSwipeContainer
import com.garvatia.aino.kmp.ui.component.BaseText
import com.garvatia.aino.kmp.ui.component.FiltersRow
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.Dimen
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.theme.PrimaryBase
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import kotlinx.datetime.LocalDate
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.runtime.mutableStateListOf
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportSort
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.width
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.viewmodel.LedgerSelectionState
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.decimalAbs
import com.garvatia.aino.utils.formatDecimal
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import androidx.compose.material3.Text
import com.garvatia.aino.kmp.ui.component.Table
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * Entry composable for the screen. accountId, detailType and detailId identify the report, while
 * startDate and endDate are ISO date strings for LocalDate.parse and may be null or malformed. The
 * view model, BusinessValue and PreferencesFKeys come from Koin unless the caller passes its own.
 */
@Composable
fun AccountTransactionsScreen(
    accountId: Long,
    accountName: String,
    startDate: String?,
    endDate: String?,
    projectId: Long?,
    projectName: String,
    detailType: String? = null,
    detailId: Long? = null,
    detailName: String? = "",
    viewModel: AccountTransactionsViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // Pages of ledger rows from the view model. This LazyPagingItems is the one the export actions
    // check for emptiness and the one the table renders, refreshes and retries.
    val lazyPagingItems = viewModel.reportPaging.collectAsLazyPagingItems()
    val fullFilters = viewModel.filterConfigs
    val window = LocalWindowSize.current
    // Compact means any width up to and including the XL window class. The inline top-filter row
    // therefore appears only on widths above XL.
    val isCompactWidth = window.width.isLessThanOrEqualTo(WindowType.XL)

    // Flags shared by reference with the sheets, menus and top bar. Each child sets one to true to
    // open its part and back to false to close it.
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    // Keyed on isCompactWidth, so a change of width class recreates this flag as false. The
    // compact filter dropdown then closes instead of carrying over into the other layout.
    val showCompactFilters = remember(isCompactWidth) { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // The print type and page type picked in the print sheet are kept here. The view model's print
    // call takes only the page type and columns, while HandlePrintState needs both values.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // The page type is A4 landscape until the print sheet reports another choice.
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // rememberSaveable keeps the running print type and the Excel flag across configuration
    // changes. The menus therefore stay in their loading, disabled state until the export ends. A
    // non-null print value means a print is running.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    // Snackbar host taken from the theme's composition local. Both export actions use it for the
    // empty-list warning.
    val snackBar = LocalSnackBarHostState.current

    // Sort order comes from the order-column filter; unknown or missing values fall back to date ascending.
    val orderColumn = (viewModel.filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value as String?)
        ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: LedgerReportOrderColumn.DATE_ASC

    // Keyed on the three values that identify the report. Opening another account or detail gets a
    // new false flag and initialises again, while a configuration change keeps true and skips
    // initialisation.
    val firstRun = rememberSaveable(accountId, detailType, detailId) { mutableStateOf(false) }
    // Initialise the report once from the arguments; unparsable dates fall back to the financial year.
    LaunchedEffect(accountId, detailType, detailId, startDate, endDate, projectId) {
        // The guard matters because the effect is also keyed on startDate, endDate and projectId.
        // If only one of those changes, the effect restarts, finds firstRun still true, and leaves
        // the view model's current filters alone.
        if (!firstRun.value) {
            // An unknown detailType name makes valueOf throw. runCatching turns that into null, so
            // the report opens with no detail type instead of crashing.
            val parsedDetailType = detailType?.let { runCatching { DetailType.valueOf(it) }.getOrNull() }
            // A null start date falls back to the business's financial-year start, and so does a
            // string LocalDate.parse rejects, such as "abc". The end date below is resolved the
            // same way against the financial-year end.
            val resolvedStart = startDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                ?: businessValue.financialYearStartDate
            val resolvedEnd = endDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                ?: businessValue.financialYearEndDate
            // Goes through the private initialize extension below, which turns a null detailName
            // into an empty string before the view model sees it.
            viewModel.initialize(
                accountId,
                accountName,
                SourceDetailFilterState(
                    resolvedStart,
                    resolvedEnd,
                    projectId,
                    projectName,
                ),
                parsedDetailType,
                detailId,
                detailName,
            )
            // Marks the report as initialised. This saved flag is what stops a relaunch of the
            // effect from resetting filters the user has changed since.
            firstRun.value = true
        }
    }

    // Each time the screen resumes, the paged report reloads. Rows then reflect changes made while
    // the screen was in the background, for example after returning from a document opened from a
    // row.
    OnResume {
        lazyPagingItems.refresh()
    }

    // Closes the compact filter dropdown when the window grows past the compact range, because the
    // wide layout draws the filters inline in the body.
    LaunchedEffect(isCompactWidth) {
        if (!isCompactWidth) showCompactFilters.value = false
    }

    // Passes the view model's print result to HandlePrintState, together with the saved loading
    // state, print type and page type. When HandlePrintState calls the trailing lambda, it hides
    // the print sheet.
    HandlePrintState(
        viewModel.printData.value,
        isPrintLoading,
        printType.value,
        pageType.value,
    ) { showPrintSheet.value = false }

    // Same pattern for Excel: the export result and the saved loading flag go to HandleExcelState.
    HandleExcelState(
        viewModel.exportExcelData.value,
        isExcelLoading,
    )

    // Offers every ledger filter except those of type NONE. The current values are the view
    // model's filterConfigs with their keys widened to Filter. Applying sends the edited map back
    // through applyFilters, which narrows the keys to LedgerReportFilter again.
    FilterBottomSheet(
        showFilterSheet = showFilterSheet,
        filters = LedgerReportFilter.entries.filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }.toMutableList(),
        filterItems = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap(),
        onApply = { updated -> viewModel.applyFilters(updated) },
    )

    // Every ledger column is offered for printing. The sheet receives the two account-transactions
    // preference keys and "A4_LANDSCAPE" as the default page type. On confirm, the chosen types
    // are stored in this screen's states before the view model prints.
    PrintBottomSheet(
        showPrintSheet,
        LedgerReportColumn.entries.toMutableList(),
        preferencesFKeys.accountTransactionsPrintColumns,
        preferencesFKeys.accountTransactionsPrintPageType,
        "A4_LANDSCAPE",
        isPrintLoading = isPrintLoading.value,
        onConfirm = { selectedPrintType, selectedPageType, selectedColumns ->
            printType.value = selectedPrintType
            pageType.value = selectedPageType
            viewModel.printTransactions(selectedPrintType, selectedPageType, selectedColumns)
        },
    )

    // Resolved once during composition and captured by both menu actions below.
    val emptyList = stringResource(TextKey.empty_list)
    // Both export actions are enabled only when the access profile holds at least one of the trial
    // balance and account explorer report permissions.
    val hasAnyReportPermission = businessValue.accessProfile.hasAnyPermission(
        listOf("reports.trial_balance", "reports.account_explorer"),
    )
    // Each action first checks itemCount. When the current paging snapshot holds no rows, it shows
    // the empty-list warning instead of opening the print sheet or starting the Excel export.
    val popUpMenuItems = listOf(
        PopUpMenuItem(
            id = 1,
            title = PopUpItem.EXPORT_AND_PRINT,
            titleText = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            containerColor = MaterialTheme.colorScheme.onSurface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            isEnable = hasAnyReportPermission,
            onClick = {
                if (lazyPagingItems.itemCount == 0)
                    snackBar.showWarningSnackbar(emptyList)
                else
                    showPrintSheet.value = true
            },
        ),
        PopUpMenuItem(
            id = 2,
            title = PopUpItem.EXPORT_TO_EXCEL,
            titleText = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            containerColor = MaterialTheme.colorScheme.onSurface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            isEnable = hasAnyReportPermission,
            onClick = {
                if (lazyPagingItems.itemCount == 0)
                    snackBar.showWarningSnackbar(emptyList)
                else
                    viewModel.exportExcel()
            },
        ),
    )

    // Outer column that fills the screen on the surface colour. It hosts a Scaffold whose top bar
    // and body read the same view model and state holders.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Scaffold's padding values go to the body so the table starts below the top bar. The
        // app bar takes a Boolean print flag, so the nullable print type is reduced to whether a
        // print is running, and that value is rebuilt on each recomposition.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surface,
            // The bar (back, title and the one ⋮; on compact widths the filters' button) over the
            // ledger table at the screen's width, with the filter row above it on wide screens.
            topBar = {
                accountTransactionsAppBar(
                    accountName = accountName,
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showMenu = showMenu,
                    popupItems = popUpMenuItems,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = mutableStateOf(isPrintLoading.value != null),
                    showCompactFilters = showCompactFilters,
                    accountId = accountId,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = orderColumn,
                    topFilters = viewModel.filters
                )
            },
        ) { paddingValues ->
            AccountTransactionsScreenContent(
                report = lazyPagingItems,
                accountId = accountId,
                accountName = accountName,
                paddingValues = paddingValues,
                browseNavController = browseNavController,
                viewModel = viewModel,
                topFilters = viewModel.filters,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                currentSort = orderColumn,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                isCompactWidth = isCompactWidth,
            )
        }
    }
}

/**
 * Top bar built on AinoTopBar. On wide widths, its actions hold the export pop-up menu and a
 * non-compact FiltersButton. A row under the bar animates in the compact FiltersButton when the
 * layout is compact and the compact filters are open. The pop-up menu's loading and enabled states
 * both come from the two export flags.
 */
@Composable
private fun AccountTransactionsTopBar(
    detailName: String,
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popUpMenuItems: List<PopUpMenuItem>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    showCompactFilters: MutableState<Boolean>,
    accountId: Long,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    orderColumn: LedgerReportOrderColumn,
    fullFilters: Map<LedgerReportFilter, FilterMutableItem>
) {
    Column {
        // The refresh button is off, back navigates up the browse graph, and the title is
        // detailName.
        com.garvatia.aino.kmp.ui.component.AinoTopBar(
            showRefresh = false,
            title = detailName,
            modifier = Modifier,
            onBack = browseNavController::navigateUp,
            actions = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Only wide layouts put the menu and filters inside the bar's actions.
                    if (!isCompactWidth) {
                        // Shows loading while either export runs and is enabled only while neither
                        // runs, so this menu cannot start a second export during one already in
                        // progress.
                        AinoPopUpMenu(
                            isMenuVisible = showMenu,
                            items = popUpMenuItems,
                            modifier = Modifier.padding(end = 12.dp),
                            isLoading = isExcelLoading.value || isPrintLoading.value != null,
                            isEnable = !isExcelLoading.value && isPrintLoading.value == null
                        )
                        // onCompactVisibleChange is empty because this button is never the compact
                        // one. The startDate and endDate passed are the business's financial-year
                        // bounds.
                        com.garvatia.aino.kmp.ui.component.FiltersButton(
                            isCompactWidth = false,
                            isCompactVisible = showCompactFilters.value,
                            onCompactVisibleChange = {},
                            filters = LedgerReportFilter.entries.toMutableList(),
                            accountId = accountId,
                            startDate = businessValue.financialYearStartDate,
                            endDate = businessValue.financialYearEndDate,
                            viewModel = viewModel,
                            isVisibleDate = datePickerExpanded,
                            showFilterSheet = showFilterSheet,
                            showSort = showSort,
                            orderMutableState = orderColumn,
                            selectedFilter = fullFilters,
                        )
                    }
                }
            }
        )
        // Row under the bar. Its pop-up menu has no width check and is drawn next to the animated
        // compact filters.
        Row(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Visible only when the layout is compact and the user has opened the compact filters.
            // The button inside can close itself through onCompactVisibleChange.
            AnimatedVisibility(
                visible = isCompactWidth && showCompactFilters.value,
                modifier = Modifier.padding(start = Dimen.Space.md),
            ) {
                com.garvatia.aino.kmp.ui.component.FiltersButton(
                    isCompactWidth = true,
                    isCompactVisible = showCompactFilters.value,
                    onCompactVisibleChange = { showCompactFilters.value = it },
                    filters = LedgerReportFilter.entries.toMutableList(),
                    accountId = accountId,
                    startDate = businessValue.financialYearStartDate,
                    endDate = businessValue.financialYearEndDate,
                    viewModel = viewModel,
                    isVisibleDate = datePickerExpanded,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    orderMutableState = orderColumn,
                    selectedFilter = fullFilters,
                )
            }
            AinoPopUpMenu(
                isMenuVisible = showMenu,
                items = popUpMenuItems,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = Dimen.Space.xs, bottom = 8.dp),
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                isEnable = !isExcelLoading.value && isPrintLoading.value == null
            )
        }
    }
}

/**
 * Card-based list form of the ledger: a LazyColumn at most 500dp wide inside a swipe-to-refresh
 * container. It holds the filter row, a four-column header, the paged rows and an append spinner.
 */
@Composable
private fun AccountTransactionsContent(
    isCompactWidth: Boolean,
    lazyPagingItems: LazyPagingItems<LedgerReportItemResponse>,
    accountId: Long,
    detailName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    orderColumn: LedgerReportOrderColumn,
    fullFilters: Map<LedgerReportFilter, FilterMutableItem>,
    browseNavController: NavHostController,
    paddingValues: androidx.compose.foundation.layout.PaddingValues,
) {
    // Starts true while the paging refresh is loading, which covers the first load and every later
    // full reload. AinoLoading then shows its indicator over the content.
    var loadData = lazyPagingItems.loadState.refresh is LoadState.Loading
    // Pulling down triggers a paging refresh.
    AinoSwipeContainer(
        onRefresh = { lazyPagingItems.refresh(); loadData = true },
    ) {
        // The loading layer is offset by the top padding passed in from the Scaffold.
        AinoLoading(
            modifier = Modifier.padding(top = paddingValues.calculateTopPadding()),
            isLoading = loadData,
            loadingColor = PrimaryBase,
            content = {
                AinoBackground(
                    content = {
                        AinoCard(
                            withPadding = false,
                            modifier = Modifier
                                .padding(top = Dimen.Space.sm, start = Dimen.Space.md, end = Dimen.Space.md)
                                .fillMaxSize(),
                            content = {
                                Box(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .padding(top = Dimen.Space.sm)
                                        .widthIn(max = 500.dp),
                                    contentAlignment = Alignment.Center,
                                    content = {
                                        LazyColumn(
                                            modifier = Modifier
                                                .fillMaxSize(),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.CenterHorizontally,
                                            contentPadding = PaddingValues(vertical = Dimen.Space.xs),
                                        ) {
                                            item {
                                                // The filter row scrolls with the list as its first
                                                // item rather than staying pinned. isPortrait
                                                // receives the compact flag, and the dates passed
                                                // are the financial-year bounds.
                                                FiltersRow(
                                                    isPortrait = isCompactWidth,
                                                    isVisibleDate = datePickerExpanded,
                                                    accountId = accountId,
                                                    startDate = businessValue.financialYearStartDate,
                                                    endDate = businessValue.financialYearEndDate,
                                                    viewModel = viewModel,
                                                    showFilterSheet = showFilterSheet,
                                                    showSort = showSort,
                                                    orderMutableState = orderColumn,
                                                    selectedFilter = fullFilters,
                                                )
                                            }
                                            item {
                                                // The header's second column takes the caller's
                                                // detailName as its heading.
                                                AccountTransactionsHeaderRow(detailName = detailName)
                                            }
                                            // Rows are keyed by transactionId through the index
                                            // extension below. Compose requires unique keys in a
                                            // LazyColumn, so each row's transactionId must be
                                            // unique. Indexing lazyPagingItems loads further pages
                                            // as the user nears the end, and a slot that is not
                                            // yet loaded draws nothing. Tapping a row opens the
                                            // document view for its documentId.
                                            items(
                                                count = lazyPagingItems.itemCount,
                                                key = lazyPagingItems.itemKey(key = { item -> item.index })
                                            ) { index ->
                                                lazyPagingItems[index]?.let { item ->
                                                    AccountTransactionsRow(
                                                        item = item,
                                                        onClick = {
                                                            browseNavController.navigate(Routes.DocumentView(item.documentId))
                                                        },
                                                    )
                                                }
                                            }
                                            // A small spinner is added as an extra item only while
                                            // the next page is being appended.
                                            if (lazyPagingItems.loadState.append is LoadState.Loading) {
                                                item {
                                                    Box(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .padding(vertical = 10.dp),
                                                        contentAlignment = Alignment.Center
                                                    ) {
                                                        CircularProgressIndicator(
                                                            modifier = Modifier.size(20.dp),
                                                            color = PrimaryBase
                                                        )
                                                    }
                                                }
                                            }
                                            item {
                                                Spacer(modifier = Modifier.height(65.dp))
                                            }
                                        }
                                    }
                                )
                            }
                        )
                    }
                )
            }
        )
    }
}

// =============================================================================
// Private helpers
// =============================================================================

@Composable
private fun AccountTransactionsHeaderRow(detailName: String) {
    // The weights 1, 1, 0.7 and 0.7 add up to 3.4. Inside the 12dp side padding, invoice number
    // and detail each get 1/3.4 (about 29%) of the width, and debit and credit 0.7/3.4 (about 21%)
    // each.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 12.dp,
                vertical = Dimen.Space.sm
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        HeaderText(
            text = stringResource(TextKey.invoice_number),
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Start
        )
        // The detail heading is the text passed in rather than a fixed text key.
        HeaderText(
            text = detailName,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center
        )
        HeaderText(
            text = stringResource(TextKey.debit),
            modifier = Modifier.weight(0.7f),
            textAlign = TextAlign.Center
        )
        HeaderText(
            text = stringResource(TextKey.credit),
            modifier = Modifier.weight(0.7f),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shared heading style: primary colour, bold, one line ending in an ellipsis. Long labels never
 * make the header taller.
 */
@Composable
private fun HeaderText(
    text: String,
    modifier: Modifier,
    textAlign: TextAlign,
) {
    BaseText(
        text = text,
        color = MaterialTheme.colorScheme.primary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        fontWeight = FontWeight.Bold,
        textAlign = textAlign,
        modifier = modifier
    )
}

/**
 * One list row: a thin divider, then a clickable block. The first cell stacks the document number
 * over the formatted date, followed by the detail name, debit and credit. Debit and credit appear
 * only when greater than zero after conversion to Double, so zero or negative amounts leave their
 * cells blank. For example, debtor 0 and creditor 1500 shows only the credit.
 */
@Composable
private fun AccountTransactionsRow(item: LedgerReportItemResponse, onClick: () -> Unit) {
    Column {
        HorizontalDivider(
            modifier = Modifier.padding(top = 2.dp),
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outline
        )
        // The whole block below the divider is the click target for the onClick passed in by the
        // list.
        Column(Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                horizontal = Dimen.Space.md,
                vertical = Dimen.Space.sm
            ),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically) {
                // The content description is built from transactionId, so each row's reference box
                // has its own semantics label. For example, transactionId 42 gives
                // account_transaction_ref_42.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 2.dp)
                        .semantics { contentDescription = "account_transaction_ref_${item.transactionId}" },
                    contentAlignment = Alignment.CenterStart) {
                    Column {
                        // invoiceNumber and dateFa are private extensions at the end: the document
                        // number as text, and the date formatted as YYYY_MM_DD.
                        BaseText(
                            text = item.invoiceNumber,
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Start
                        )
                        BaseText(
                            text = item.dateFa,
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Start
                        )
                    }
                }
                BaseText(
                    text = item.detailName,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(0.7f)
                )
                // item.debit converts the Decimal debtor to Double only for the comparison. The
                // shown text formats the Decimal itself.
                BaseText(
                    text = if (item.debit > 0.0) item.debtor.formatCurrency() else "",
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(0.7f)
                        .padding(horizontal = 8.dp)
                )
                BaseText(
                    text = if (item.credit > 0.0) item.creditor.formatCurrency() else "",
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(0.7f)
                        .padding(horizontal = 8.dp)
                )
            }
        }
    }
}

/**
 * The ⋮ button that opens the export pop-up. The button sets showMenu, the popup reads it as
 * expanded, and dismissing clears it. Both lambdas are remembered per state object, so the same
 * instances are reused across recompositions.
 */
@Composable
private fun AccountTransactionsMoreMenu(
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isLoading: Boolean,
) {
    Box(contentAlignment = Alignment.TopStart) {
        AppBarButton(
            onClick = remember(showMenu) { { showMenu.value = true } },
            isLoading = isLoading,
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
        )

        MyPopupMenu(
            items = popupItems,
            expanded = showMenu.value,
            onDismiss = remember(showMenu) { { showMenu.value = false } },
        )
    }
}

/**
 * Date-range and project filters for the report, followed by the account dropdown and, when a
 * detail type is selected, the subsidiary dropdown. Each change copies the current
 * SourceDetailFilterState with only the changed fields replaced and passes it to updateFilters, so
 * the other filters keep their values.
 */
@Composable
private fun AccountTransactionsTopFilters(
    modifier: Modifier,
    accountId: Long,
    accountName: String,
    topFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel
) {
    // Single-item list holding the fixed account, rebuilt only when accountId or accountName
    // changes. The dropdown shows this item and offers nothing else to pick.
    val accountItems = remember(accountId, accountName) {
        mutableStateListOf(SimpleListItem(id = accountId, text = accountName))
    }
    // The by-delegate reads viewModel.selection's value, so this composable recomposes when the
    // selection changes.
    val selection by viewModel.selection
    // The detail list follows the view model's selection. A missing detailId becomes 0L, so the
    // item always has an id.
    val detailItems = remember(selection.detailId, selection.detailName) {
        mutableStateListOf(
            SimpleListItem(
                id = selection.detailId ?: 0L,
                text = selection.detailName
            )
        )
    }

    // Clearing the project resets both fields together. For example, projectId 7 with name "Site
    // A" becomes null with an empty name.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateRangeApply = { start, end ->
            viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end))
        },
        onProjectSelected = { id, name ->
            viewModel.updateFilters(topFilters.copy(projectId = id, projectName = name))
        },
        onClearProject = {
            viewModel.updateFilters(topFilters.copy(projectId = null, projectName = ""))
        }
    ) {
        // The account and detail dropdowns are passed as the filters' extra content.
        AccountTransactionsDetailFilters(
            modifier = modifier,
            selection = selection,
            detailItems = detailItems,
            accountItems = accountItems,
            accountId = accountId,
            accountName = accountName
        )
    }
}

/**
 * Filter and sort buttons. The sort menu offers the LedgerReportSort entries, and TABLE is the
 * only view type, so the view switch has nothing to change. dropdownMenu is passed on as isMobile.
 * The chosen sort is cast to LedgerReportOrderColumn before onSortChange, and any other
 * OrderColumn type makes the cast throw ClassCastException.
 */
@Composable
private fun AccountTransactionsActionButtons(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    onSortChange: (LedgerReportOrderColumn) -> Unit
) {
    ViewTabActionButtons(
        isMobile = dropdownMenu,
        config = ViewTabActionConfig(
            showFilterSheet = showFilterSheet,
            showSortMenu = showSort,
            sortOptions = LedgerReportSort.entries.toMutableList(),
            currentSort = currentSort,
            currentViewType = ListViewType.TABLE,
            onSortChange = { sort -> onSortChange(sort as LedgerReportOrderColumn) },
            onViewTypeChange = {},
            visibleViewTypes = mutableListOf(ListViewType.TABLE)
        )
    )
}

/**
 * True for the three free-text columns: Account, Detail and Description. The table header aligns
 * these to the start edge and centres every other column.
 */
internal fun LedgerReportColumn.isTransactionTextColumn(): Boolean {
    return this == LedgerReportColumn.Account ||
        this == LedgerReportColumn.Detail ||
        this == LedgerReportColumn.Description
}

// Members used here but declared elsewhere in this file:
// AccountTransactionsTopFilters(modifier: Modifier, accountId: Long, accountName: String, filters: SourceDetailFilterState, datePickerExpanded: MutableState<Boolean>, businessValue: BusinessValue, viewModel: AccountTransactionsViewModel)
// AccountTransactionsActionButtons(showFilterSheet: Boolean, showFilterSheetState: MutableState<Boolean>, showSortState: MutableState<Boolean>, currentSort: LedgerReportOrderColumn, onSortAction: (Any?) -> Unit)
private fun currentTopFilters(
    topFilters: MutableState<SourceDetailFilterState>
): SourceDetailFilterState = topFilters.value

/**
 * Reads the holder's current value. Inside composition this read is tracked, so a later change
 * recomposes the caller.
 */
private fun currentSelection(
    selection: MutableState<LedgerSelectionState>
): LedgerSelectionState = selection.value

/**
 * Narrows each key to LedgerReportFilter and copies the entries into a mutable map before passing
 * it to the view model. A key of any other type makes the cast throw ClassCastException.
 */
private fun updateColumnFilters(
    viewModel: AccountTransactionsViewModel,
    updated: Map<*, ColumnFilterState>
) {
    // Keys arrive untyped and are always ledger report filters
    viewModel.updateColumnFilters(
        updated.mapKeys { (column, _) -> column as LedgerReportFilter }.toMutableMap()
    )
}

/**
 * Stores the chosen print type and page type in the screen's states before asking the view model
 * to print. The print-result handling can then read both. The print type itself is never passed to
 * the view model.
 */
private fun handlePrint(
    printType: MutableState<PrintType>,
    pageType: MutableState<PageType>,
    viewModel: AccountTransactionsViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<PrintColumn>
) {
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, columns)
}

/**
 * Content of the compact filter dropdown: a 320dp-wide column with the top filters above the
 * action buttons, spaced 12dp apart.
 */
@Composable
private fun ColumnScope.AccountTransactionsMenuContent(
    accountId: Long,
    accountName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>
) {
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(320.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Named argument filters selects the overload that takes the filter state under that name.
        AccountTransactionsTopFilters(
            modifier = Modifier.fillMaxWidth(),
            accountId = accountId,
            accountName = accountName,
            filters = currentTopFilters(topFilters),
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            viewModel = viewModel,
        )
        // viewModel::updateSort is remembered per view model, so the buttons get the same function
        // reference across recompositions.
        val onSortAction =
            remember(viewModel) {
                viewModel::updateSort
            }
        // Passing the Boolean true here puts the buttons in dropdown mode. The wide body row
        // passes false instead.
        AccountTransactionsActionButtons(
            showFilterSheet = true,
            showFilterSheetState = showFilterSheet,
            showSortState = showSort,
            currentSort = currentSort,
            onSortAction = onSortAction
        )
    }
}

/**
 * The same menu content as the compact top-bar dropdown, hosted in IosDropdownMenu. It opens from
 * showCompactFilters, and dismissing it sets that flag back to false.
 */
@Composable
private fun AccountTransactionsCompactMenu(
    accountId: Long,
    accountName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    showCompactFilters: MutableState<Boolean>
) {
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = remember(showCompactFilters) { { showCompactFilters.value = false } },
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        AccountTransactionsMenuContent(
            accountId = accountId,
            accountName = accountName,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            viewModel = viewModel,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            topFilters = topFilters,
        )
    }
}

/**
 * Screen top bar. The title is the view-transactions text joined to the account name with " - ",
 * the remembered back lambda navigates up the browse graph, and accountTransactionsAppBarContent
 * supplies the actions.
 */
@Composable
private fun accountTransactionsAppBar(
    accountName: String,
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popupItems: List<PopupItem<AccountTransactionMenuOption>>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    showCompactFilters: MutableState<Boolean>,
    accountId: Long,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<FilterState>
) {
    AppBar(
        title = stringResource(TextKey.view_transactions) + " - " + accountName,
        showBack = true,
        onBack = remember(browseNavController) { { browseNavController.navigateUp() } },
    ) {
        // Actions receive the account name as well, for the compact dropdown's account filter.
        accountTransactionsAppBarContent(
            isCompactWidth = isCompactWidth,
            showMenu = showMenu,
            popupItems = popupItems,
            isExcelLoading = isExcelLoading,
            isPrintLoading = isPrintLoading,
            showCompactFilters = showCompactFilters,
            accountId = accountId,
            accountName = accountName,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            viewModel = viewModel,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            topFilters = topFilters
        )
    }
}

/**
 * Row identity used for the table key. Two rows sharing a transactionId would share a key.
 */
private fun LedgerReportItemResponse.transactionKey(): Any = transactionId

/**
 * One table row, never shown as selected, whose cells come from accountTransactionRowCells. index
 * is the row's position, supplied through LocalAccountTransactionIndex.
 */
@Composable
private fun ReorderableCollectionItemScope.accountTransactionRow(
    browseNavController: NavHostController,
    index: Int,
    ledgerReportItem: LedgerReportItemResponse,
) {

    RowContent(isSelected = false) {
        accountTransactionRowCells(
            index = index,
            item = ledgerReportItem,
            browseNavController = browseNavController
        )
    }

}

/**
 * The header and totals row lay out LedgerReportColumn.entries in enum order. These cells are
 * written in a fixed order: Order, Date, DocumentNumber, Account, Detail, Description, Debtor,
 * Creditor, Balance, Diagnosis, Count. They line up with the headings only while that order
 * matches the enum.
 */
@Composable
private fun RowScope.accountTransactionRowCells(
    index: Int,
    item: LedgerReportItemResponse,
    browseNavController: NavHostController
) {
    // The row number is one-based, so index 0 shows "1".
    RowColumnTextContent(
        content = (index + 1).toString(),
        column = LedgerReportColumn.Order
    )

    // A missing date shows "-".
    RowColumnTextContent(
        content = item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-",
        column = LedgerReportColumn.Date
    )

    // The document number is a link. Its click lambda is remembered per nav controller and item,
    // so a row keeps the same lambda until its item changes, and clicking opens DocumentView for
    // the row's documentId.
    RowColumnLinkContent(
        content = item.documentNumber.toString(),
        onClick = remember(
            browseNavController,
            item
        ) {
            {
                browseNavController.navigate(
                    Routes.DocumentView(item.documentId)
                )
            }
        },
        column = LedgerReportColumn.DocumentNumber
    )

    RowColumnTextContent(
        content = item.account,
        textAlign = TextAlign.Start,
        column = LedgerReportColumn.Account
    )

    // A blank or whitespace-only detail shows "-".
    RowColumnTextContent(
        content = item.detail.ifBlank { "-" },
        textAlign = TextAlign.Start,
        column = LedgerReportColumn.Detail
    )

    RowColumnTextContent(
        content = item.description,
        textAlign = TextAlign.Start,
        column = LedgerReportColumn.Description
    )

    // This cell stays empty only for an exact zero, so a negative amount is still formatted. The
    // list row, by contrast, compares as Double and hides anything not above zero.
    RowColumnTextContent(
        content = if (item.debtor != Decimal.ZERO) {
            item.debtor.formatCurrency()
        } else ""
        , column = LedgerReportColumn.Debtor
    )

    RowColumnTextContent(
        content = if (item.creditor != Decimal.ZERO) {
            item.creditor.formatCurrency()
        } else ""
        , column = LedgerReportColumn.Creditor
    )

    // The balance goes through decimalAbs before formatting. The Diagnosis cell next to it shows
    // the item's own text.
    RowColumnTextContent(
        content = item.balance.decimalAbs().formatCurrency(),
        column = LedgerReportColumn.Balance
    )

    RowColumnTextContent(
        content = item.diagnosis,
        column = LedgerReportColumn.Diagnosis
    )

    // Quantity is the only end-aligned cell, through the forwarder's alignEnd flag.
    RowColumnTextContent(
        content = item.quantity.formatDecimal(),
        column = LedgerReportColumn.Count,
        alignEnd = true
    )

}

/**
 * Footer row under the table. It places the total label under Description and the view model's
 * totals under Debtor, Creditor, Balance, Diagnosis and Count. Each total is read from a view
 * model state, so the footer recomposes when the totals change.
 */
@Composable
private fun RowScope.accountTransactionTotalsRow(
    totalLabel: String,
    viewModel: AccountTransactionsViewModel
) {
    // Walks the columns in enum order, the same order as the header. Columns without a branch
    // below get an empty cell.
    LedgerReportColumn.entries.forEach { column ->
        RowColumnTextContent(
            content = when (column) {
                LedgerReportColumn.Description -> totalLabel
                LedgerReportColumn.Debtor -> viewModel.totalDebtor.value.formatCurrency()
                LedgerReportColumn.Creditor -> viewModel.totalCreditor.value.formatCurrency()
                // The ending balance goes through decimalAbs, like each row's balance.
                // endingDiagnosis is shown next to it unchanged.
                LedgerReportColumn.Balance -> viewModel.endingBalance.value.decimalAbs().formatCurrency()
                LedgerReportColumn.Diagnosis -> viewModel.endingDiagnosis.value
                // Only Count is end-aligned. The forwarder centres every other footer cell,
                // including the total label.
                LedgerReportColumn.Count -> viewModel.totalQuantity.value.formatDecimal()
                else -> ""
            },
            column = column,
            alignEnd = column == LedgerReportColumn.Count
        )
    }
}

// Account dropdown, followed by a subsidiary dropdown when the selection has a detail type.
@Composable
private fun AccountTransactionsTopFiltersDropdowns(
    modifier: Modifier,
    selection: MutableState<LedgerSelectionState>,
    accountItems: SnapshotStateList<Any>,
    detailItems: SnapshotStateList<Any>,
    accountId: Long,
    accountName: String,
) {
    // The account dropdown is always shown, with the fixed account as its title and selected id.
    // Its selection callback ignores all five arguments, so picking from it changes nothing.
    val accountTitle = stringResource(TextKey.Account)
    CustomDropdownMenuBox(
        modifier = modifier,
        backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
        title = accountTitle,
        icon = PhosphorIcons.Duotone.ListStar,
        type = DropdownType.SIMPLE,
        onSelectedItemChange = { _, _, _, _, _ -> },
        titleDropdown = accountName,
        itemList = accountItems,
        parentId = accountId,
    )
    // The subsidiary dropdown appears only when a detail type is set. A null detailId is shown as
    // selected id 0L, and this callback is a no-op too.
    if (selection.value.detailType != null) {
        val subsidiaryTitle = stringResource(TextKey.Subsidiary)
        val detailId = selection.value.detailId ?: 0L
        val detailName = selection.value.detailName
        CustomDropdownMenuBox(
            modifier = modifier,
            backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
            title = subsidiaryTitle,
            icon = PhosphorIcons.Duotone.ListStar,
            type = DropdownType.SIMPLE,
            onSelectedItemChange = { _, _, _, _, _ -> },
            titleDropdown = detailName,
            itemList = detailItems,
            parentId = detailId,
        )
    }
}

/**
 * Replaces only startDate and endDate in a copy of the current filters and sends it to the view
 * model.
 */
private fun accountTransactionsTopFiltersDateChanged(
    viewModel: AccountTransactionsViewModel,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end))
}

/**
 * Narrows the general OrderColumn to LedgerReportOrderColumn before forwarding. Any other
 * OrderColumn type makes the cast throw.
 */
private fun accountTransactionsActionButtonsSortChanged(
    onSortChange: (LedgerReportOrderColumn) -> Unit,
    column: OrderColumn,
) {
    onSortChange(column as LedgerReportOrderColumn)
}

// Changing the list view type has no effect on this screen.
private fun accountTransactionsActionButtonsViewChanged(viewType: ListViewType) {
}

// Body of the account transactions layout: the filter row, the action buttons and the ledger table.
@Composable
private fun AccountTransactionsScreenContent(
    report: LazyPagingItems<LedgerReportItemResponse>,
    accountId: Long,
    accountName: String,
    paddingValues: PaddingValues,
    browseNavController: NavHostController,
    viewModel: AccountTransactionsViewModel,
    topFilters: MutableState<SourceDetailFilterState>,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn?,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    isCompactWidth: Boolean,
) {
    // Body column inside the Scaffold's padding, with its children stacked 10dp apart.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {

        // The filter row is only shown on wide layouts.
        if (!isCompactWidth) {
            // Wide-layout row. Items are spaced 12dp apart and centred, and the filters take the
            // width left over by the buttons.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    12.dp,
                    alignment = Alignment.CenterHorizontally,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reads topFilters.value here, so a change to the filter state recomposes this
                // row.
                AccountTransactionsTopFilters(
                    modifier = Modifier.weight(1f),
                    accountId = accountId,
                    accountName = accountName,
                    topFilters = topFilters.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                )

                // The first argument is a Boolean, so this positional call reaches the button
                // composable directly with dropdownMenu false. A null sort is shown as DATE_ASC,
                // the same fallback the screen uses. A new choice goes through onAction to
                // updateOrderColumn.
                AccountTransactionsActionButtons(
                    false,
                    showFilterSheet,
                    showSort,
                    currentSort ?: LedgerReportOrderColumn.DATE_ASC,
                    viewModel::onAction,
                )
            }
        }

        // The total label is resolved here and captured by the footer lambda.
        val totalText = stringResource(TextKey.total)
        // Ledger table over the paged report. Rows are keyed by transactionId, pull-to-refresh and
        // retry go straight to the paging items, and each row renders through
        // LedgerReportTableRow. The totals row is passed in as the extra content, and the empty
        // state uses the view-transactions text as its title.
        Table(
            items = report,
            onItemKey = { it.itemKey },
            columns = LedgerReportColumn.entries.toMutableList(),
            listType = ListViewType.TABLE,
            onRefresh = report::refresh,
            onRetry = report::retry,
            rowContent = { _, item ->
                LedgerReportTableRow(
                    entry = item,
                    navController = browseNavController,
                )
            },
            additionalHeaderContent = {
                accountTransactionTotalsRow(
                    totalLabel = totalText,
                    viewModel = viewModel,
                )
            },
            modifier = Modifier.fillMaxSize(),
            customViewToggle = {},
            emptyTitle = stringResource(TextKey.view_transactions),
        )
    }
}

// Top bar actions: on compact widths the filters open from a button next to the more-menu.
@Composable
private fun AccountTransactionsTopBarActions(
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Long?>,
    showCompactFilters: MutableState<Boolean>,
    accountId: Long,
    accountName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<AccountTransactionsTopFilters>
) {
    // In isPrintLoading, any non-null value means a print is running.
    // accountTransactionsAppBarContent fills it with 0L or null.
    if (isCompactWidth) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The sliders button opens the compact dropdown anchored in this box.
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                    onClick = { showCompactFilters.value = true }
                )
                // Material 3's DropdownMenu takes its default shape from shapes.extraSmall, so
                // this local override gives the menu 20dp rounded corners without touching the
                // rest of the theme.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(
                        extraSmall = RoundedCornerShape(20.dp)
                    )
                ) {
                    DropdownMenu(
                        expanded = showCompactFilters.value,
                        onDismissRequest = { showCompactFilters.value = false }
                    ) {
                        // Dropdown content. AccountTransactionsSection passes every argument on to
                        // AccountTransactionsMenuContent.
                        AccountTransactionsSection(
                            accountId = accountId,
                            accountName = accountName,
                            datePickerExpanded = datePickerExpanded,
                            businessValue = businessValue,
                            viewModel = viewModel,
                            showFilterSheet = showFilterSheet,
                            showSort = showSort,
                            currentSort = currentSort,
                            topFilters = topFilters
                        )
                    }
                }
            }

            // The ⋮ menu shows progress while the Excel export or a print runs.
            AccountTransactionsMoreMenu(
                showMenu = showMenu,
                popupItems = popupItems,
                isLoading = isExcelLoading.value || isPrintLoading.value != null
            )
        }
    } else {
        // On wide layouts only the ⋮ menu sits in the bar, and the body draws the filters inline.
        AccountTransactionsMoreMenu(
            showMenu = showMenu,
            popupItems = popupItems,
            isLoading = isExcelLoading.value || isPrintLoading.value != null
        )
    }
}

// This file calls the shared components, the view model and its own pieces under the names and
// shapes below; these forms hand them on to the settled ones.
private typealias ColumnFilterState = FilterMutableItem
/**
 * PopupItem ignores its type argument, so PopupItem<AccountTransactionMenuOption> is just
 * PopUpMenuItem.
 */
private typealias PopupItem<T> = PopUpMenuItem
private typealias AccountTransactionMenuOption = PopUpItem
private typealias FilterState = SourceDetailFilterState
private typealias AccountTransactionsTopFilters = SourceDetailFilterState

/**
 * Capitalised properties on the TextKey companion that return the lower-case account and
 * subsidiary keys.
 */
private val TextKey.Companion.Account get() = TextKey.account
private val TextKey.Companion.Subsidiary get() = TextKey.subsidiary

/**
 * Maps the screen's argument names onto PopUpMenuItem's own. id becomes order, title becomes id
 * and titleText becomes label. containerColor becomes color, contentColor becomes iconColor,
 * isEnable becomes enabled and onClick becomes action.
 */
private fun PopUpMenuItem(
    id: Int,
    title: PopUpItem,
    titleText: String,
    icon: ImageVector? = null,
    containerColor: Color,
    contentColor: Color,
    isEnable: Boolean = true,
    onClick: () -> Unit,
) = PopUpMenuItem(order = id, id = title, label = titleText, icon = icon, color = containerColor, iconColor = contentColor, enabled = isEnable, action = onClick)

/**
 * Turns a null detailName into "" with orEmpty and calls the view model's own initialize with the
 * other arguments unchanged.
 */
private fun AccountTransactionsViewModel.initialize(
    accountId: Long,
    accountName: String,
    topFilters: SourceDetailFilterState,
    detailType: DetailType?,
    detailId: Long?,
    detailName: String?,
) = initialize(accountId, accountName, topFilters, detailType, detailId, detailName.orEmpty())

/**
 * Renames the arguments for the shared sheet: show, filterList, filter and onFilterChange.
 */
@Composable
private fun FilterBottomSheet(
    showFilterSheet: MutableState<Boolean>,
    filters: List<Filter>,
    filterItems: Map<Filter, FilterMutableItem>,
    onApply: (Map<Filter, FilterMutableItem>) -> Unit,
) = FilterBottomSheet(show = showFilterSheet, filterList = filters, filter = filterItems, onFilterChange = onApply)

/**
 * Sends applied sheet values to updateColumnFilters, where the keys are narrowed back to
 * LedgerReportFilter.
 */
private fun AccountTransactionsViewModel.applyFilters(values: Map<Filter, FilterMutableItem>) = updateColumnFilters(this, values)

/**
 * isPrintLoading becomes isLoading, so the sheet sees which print type is running, or null when
 * none is. onConfirm becomes onPrint.
 */
@Composable
private fun PrintBottomSheet(
    show: MutableState<Boolean>,
    columns: List<TableColumn>,
    columnsPreferenceKey: String,
    pageTypePreferenceKey: String,
    defaultPageType: String,
    isPrintLoading: PrintType?,
    onConfirm: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(
    show = show, columns = columns, columnsPreferenceKey = columnsPreferenceKey, pageTypePreferenceKey = pageTypePreferenceKey,
    defaultPageType = defaultPageType, isLoading = isPrintLoading, onPrint = onConfirm
)

// The chosen print type is kept by the screen; the view model prints the page with the columns.
private fun AccountTransactionsViewModel.printTransactions(type: PrintType, pageType: PageType, columns: List<PrintColumn>) =
    print(pageType, columns)

/**
 * Both sort entry points end in updateOrderColumn: updateSort from the compact menu, and onAction
 * below from the wide row.
 */
private fun AccountTransactionsViewModel.updateSort(value: LedgerReportOrderColumn) = updateOrderColumn(value)

private fun AccountTransactionsViewModel.onAction(value: LedgerReportOrderColumn) = updateOrderColumn(value)

/**
 * items becomes menuItems. expanded and onDismiss pass through unchanged.
 */
@Composable
private fun MyPopupMenu(items: List<PopUpMenuItem>, expanded: Boolean, onDismiss: () -> Unit) =
    MyPopupMenu(menuItems = items, expanded = expanded, onDismiss = onDismiss)

/**
 * Builds a list item whose name is the given text.
 */
private fun SimpleListItem(id: Long, text: String) = SimpleListItem(id = id, name = text)

/**
 * onDateRangeApply becomes onDateSelected. The RowScope additionalContent lambda and the other
 * arguments are passed on unchanged.
 */
@Composable
private fun DateRangeProjectFilters(
    modifier: Modifier,
    datePickerExpanded: MutableState<Boolean>,
    calendarType: CalendarType,
    startDate: LocalDate?,
    endDate: LocalDate?,
    projectId: Long?,
    projectName: String,
    onDateRangeApply: (LocalDate, LocalDate) -> Unit,
    onProjectSelected: (Long, String) -> Unit,
    onClearProject: () -> Unit,
    additionalContent: @Composable RowScope.() -> Unit,
) = DateRangeProjectFilters(
    modifier = modifier, datePickerExpanded = datePickerExpanded, calendarType = calendarType, startDate = startDate,
    endDate = endDate, projectId = projectId, projectName = projectName, onDateSelected = onDateRangeApply,
    onProjectSelected = onProjectSelected, onClearProject = onClearProject, additionalContent = additionalContent
)

/**
 * Gives the dropdown composable the MutableState holder it takes in place of a plain selection.
 */
@Composable
@Suppress("UNCHECKED_CAST")
private fun AccountTransactionsDetailFilters(
    modifier: Modifier,
    selection: LedgerSelectionState,
    detailItems: SnapshotStateList<SimpleListItem>,
    accountItems: SnapshotStateList<SimpleListItem>,
    accountId: Long,
    accountName: String,
) {
    // The holder is created once and overwritten with the latest selection on every composition.
    // The dropdowns therefore always read the current selection through the same object.
    val selectionState = remember { mutableStateOf(selection) }
    selectionState.value = selection
    // The SimpleListItem lists are cast to SnapshotStateList<Any> as the dropdowns expect.
    // CustomDropdownMenuBox later keeps only their SimpleListItem entries.
    AccountTransactionsTopFiltersDropdowns(
        modifier = modifier, selection = selectionState, accountItems = accountItems as SnapshotStateList<Any>,
        detailItems = detailItems as SnapshotStateList<Any>, accountId = accountId, accountName = accountName
    )
}

/**
 * isMobile becomes the component's dropdownMenu.
 */
@Composable
private fun ViewTabActionButtons(isMobile: Boolean, config: ViewTabActionConfig) =
    ViewTabActionButtons(dropdownMenu = isMobile, config = config)

/**
 * Builds the component's config. showFilterSheet becomes showFilters, currentViewType becomes
 * currentView, onViewTypeChange becomes onViewChange and visibleViewTypes becomes listViewTypes;
 * the rest keep their names.
 */
private fun ViewTabActionConfig(
    showFilterSheet: MutableState<Boolean>,
    showSortMenu: MutableState<Boolean>,
    sortOptions: List<TableSort>,
    currentSort: OrderColumn,
    currentViewType: ListViewType,
    onSortChange: (OrderColumn) -> Unit,
    onViewTypeChange: (ListViewType) -> Unit,
    visibleViewTypes: List<ListViewType>,
) = ViewTabActionConfig(
    showFilters = showFilterSheet, showSortMenu = showSortMenu, sortOptions = sortOptions, currentSort = currentSort,
    currentView = currentViewType, onSortChange = onSortChange, onViewChange = onViewTypeChange, listViewTypes = visibleViewTypes
)

/**
 * Overload that takes the filter state as filters. Named calls using that name land here and are
 * passed on as topFilters.
 */
@Composable
private fun AccountTransactionsTopFilters(
    filters: SourceDetailFilterState,
    modifier: Modifier,
    accountId: Long,
    accountName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
) = AccountTransactionsTopFilters(
    modifier = modifier, accountId = accountId, accountName = accountName, topFilters = filters,
    datePickerExpanded = datePickerExpanded, businessValue = businessValue, viewModel = viewModel
)

/**
 * Overload that takes the state first and the Boolean second. The Boolean becomes dropdownMenu and
 * onSortAction becomes onSortChange.
 */
@Composable
private fun AccountTransactionsActionButtons(
    showFilterSheetState: MutableState<Boolean>,
    showFilterSheet: Boolean,
    showSortState: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    onSortAction: (LedgerReportOrderColumn) -> Unit,
) = AccountTransactionsActionButtons(
    dropdownMenu = showFilterSheet, showFilterSheet = showFilterSheetState, showSort = showSortState,
    currentSort = currentSort, onSortChange = onSortAction
)

/**
 * Maps onto the shared AppBar, with the more button always on and content passed as its
 * moreButtons.
 */
@Composable
private fun AppBar(title: String, showBack: Boolean, onBack: () -> Unit, content: @Composable () -> Unit) =
    AppBar(title = title, showBackButton = showBack, onBackClick = onBack, showMoreButton = true, moreButtons = content)

// The app bar's actions, with the print in progress shown as a loading menu.
@Composable
@Suppress("UNCHECKED_CAST")
private fun accountTransactionsAppBarContent(
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popupItems: List<PopupItem<AccountTransactionMenuOption>>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    showCompactFilters: MutableState<Boolean>,
    accountId: Long,
    accountName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<FilterState>,
) {
    // The Boolean print flag becomes 0L or null for the actions composable, which tests for
    // non-null. With a null businessValue, the return leaves before the actions are drawn, so the
    // bar shows none.
    AccountTransactionsTopBarActions(
        isCompactWidth = isCompactWidth, showMenu = showMenu, popupItems = popupItems, isExcelLoading = isExcelLoading,
        isPrintLoading = mutableStateOf(if (isPrintLoading.value) 0L else null), showCompactFilters = showCompactFilters,
        accountId = accountId, accountName = accountName, datePickerExpanded = datePickerExpanded,
        businessValue = businessValue ?: return, viewModel = viewModel, showFilterSheet = showFilterSheet, showSort = showSort,
        currentSort = currentSort, topFilters = topFilters
    )
}

/**
 * Centres the text unless alignEnd is set, in which case it aligns the text to the end.
 */
@Composable
private fun RowScope.RowColumnTextContent(content: String?, column: TableColumn, alignEnd: Boolean) =
    RowColumnTextContent(content = content, column = column, textAlign = if (alignEnd) TextAlign.End else TextAlign.Center)

/**
 * Keeps only the SimpleListItem entries of itemList. parentId and titleDropdown become the
 * selected item's id and name.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    backgroundColor: Color,
    title: String,
    icon: ImageVector,
    type: DropdownType,
    onSelectedItemChange: (Long?, String, String?, Any?, Boolean) -> Unit,
    titleDropdown: String,
    itemList: List<Any>,
    parentId: Long,
) = CustomDropdownMenuBox(
    modifier = modifier, backgroundColor = backgroundColor, label = title, leadingIcon = icon, dropdownType = type,
    items = itemList.filterIsInstance<SimpleListItem>(), selectedItemId = parentId, selectedItemName = titleDropdown,
    onItemSelected = onSelectedItemChange
)

/**
 * Key for each loaded row, the transactionId. The table reads it through peek, which does not
 * trigger a page load, and a slot not loaded yet is keyed by its position.
 */
private val LedgerReportItemResponse.itemKey: Any get() = transactionKey()

// The row's place in the list, handed to its cells by the table.
private val LocalAccountTransactionIndex = compositionLocalOf { 0 }

/**
 * Reads the row index that the table provides through LocalAccountTransactionIndex. Outside a
 * provider it reads the default 0, so the row would be numbered 1.
 */
@Composable
private fun ReorderableCollectionItemScope.LedgerReportTableRow(entry: LedgerReportItemResponse, navController: NavHostController) =
    accountTransactionRow(navController, LocalAccountTransactionIndex.current, entry)

// The ledger table under the ledger columns' header (isTransactionTextColumn decides which align to
// the start); the extra content stands under the rows.
@Composable
private fun <T : Any> Table(
    items: LazyPagingItems<T>,
    onItemKey: (T) -> Any,
    columns: MutableList<TableColumn>,
    listType: ListViewType,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    rowContent: @Composable ReorderableCollectionItemScope.(Int, T) -> Unit,
    additionalHeaderContent: @Composable RowScope.() -> Unit,
    modifier: Modifier,
    customViewToggle: @Composable () -> Unit,
    emptyTitle: String,
) = Table(
    modifier = modifier, list = items, key = { index -> items.peek(index)?.let(onItemKey) ?: index }, columns = columns,
    listViewType = listType, onRefresh = onRefresh, onRetry = onRetry,
    tableHeader = {
        LedgerReportColumn.entries.forEachIndexed { index, column ->
            HeaderColumnContent(
                columnConfig = column,
                textAlign = if (column.isTransactionTextColumn()) TextAlign.Start else TextAlign.Center,
                isLast = index == LedgerReportColumn.entries.lastIndex
            )
        }
    },
    tableRow = { index, item -> CompositionLocalProvider(LocalAccountTransactionIndex provides index) { rowContent(index, item) } },
    tableFooter = additionalHeaderContent, emptyTitle = emptyTitle
)

/**
 * Receiver-scoped forwarder to AccountTransactionsMenuContent, with positional arguments in the
 * same order as its parameters.
 */
@Composable
private fun ColumnScope.AccountTransactionsSection(
    accountId: Long,
    accountName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
) = AccountTransactionsMenuContent(
    accountId, accountName, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, currentSort, topFilters
)

// The ledger row's fields under the names the list rows read.
private val LedgerReportItemResponse.index: Long get() = transactionId
/**
 * The document number as text, for the list row's first line.
 */
private val LedgerReportItemResponse.invoiceNumber: String get() = documentNumber.toString()
private val LedgerReportItemResponse.dateFa: String @Composable get() = date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD)
private val LedgerReportItemResponse.detailName: String get() = detail
/**
 * Converts debtor to Double so the list row can compare it with 0.0. For example, a debtor of 0
 * gives 0.0 and the debit cell stays blank.
 */
private val LedgerReportItemResponse.debit: Double get() = debtor.toDouble()
private val LedgerReportItemResponse.credit: Double get() = creditor.toDouble()
