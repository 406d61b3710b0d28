/*
 * Builds the trial balance report screen, a paged tree of accounts with debit and credit amount
 * columns, a totals footer, filters, sorting, and print and Excel export. The root composable
 * reads the paged roots and the filter, selection and expansion states from the view model and
 * passes them through a top bar and a body. The body shows the date, project and picker filters
 * inline on wide windows and inside an app bar dropdown on compact ones. The selected column count
 * (2, 4, 6 or 8) decides which amount columns, filters, sorts, header groups and print columns
 * appear. Whether a row's children show depends on the level mode and on per-account expand and
 * collapse sets, and currentExpandedIds applies the same rule so print and export receive the tree
 * as it stands. The private functions at the end adapt the names and shapes used above to the
 * shared components and view model calls.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.AccountReportPrintColumn
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceFilter
import com.garvatia.aino.kmp.ui.model.columns.trialBalanceColumns
import com.garvatia.aino.kmp.ui.model.columns.trialBalanceExcludedPrintColumnIds
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalanceTotalsResponse
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceColumn
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach
import com.garvatia.aino.data.model.TrialBalanceLevelMode
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceSort
import io.github.kormium.decimal.Decimal
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Sort
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.TrialBalanceDisplay
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.HeaderGroupContent
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.layout.size
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.garvatia.aino.kmp.ui.component.RowColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowColumnTreeContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.TableColumn
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.ColumnScope
import com.garvatia.aino.data.model.CalendarType

// Trial balance report screen: keeps the local UI state, wires the filter and
// print sheets, and lays out the scaffold with the print and Excel export actions.
@Composable
fun TrialBalanceScreen(
    viewModel: TrialBalanceViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // Each paged item is a root account carrying its own children; itemSnapshotList later supplies
    // the loaded roots to print and export.
    val reportItems = viewModel.reportPaging.collectAsLazyPagingItems()
    // Read by delegation so the screen recomposes when the view model replaces these values; the
    // body and app bar receive the view model's State holders themselves.
    val topFilters by viewModel.filters
    val selection by viewModel.selection
    val expandedAccountIds by viewModel.expandedAccountIds
    val collapsedAccountIds by viewModel.collapsedAccountIds

    // The sheet and menu flags use plain remember, so they reset after a configuration change;
    // only the two loading flags below are saveable.
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSheetOrderBy = remember { mutableStateOf(false) }
    val showMoreFilterSheetMenu = remember { mutableStateOf(false) }
    val expandedMoreFilterMenu = remember { mutableStateOf(false) }
    val showDatePickerSheet = remember { mutableStateOf(false) }
    // printType and pageType hold the last choice made in the print sheet and are handed to
    // HandlePrintState with the print data.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Non-null while a print of that type is in progress; together with isExcelLoading it turns
    // the overflow button into a loading indicator.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }

    val snackBarHostState = LocalSnackBarHostState.current
    val windowSize = LocalWindowSize.current
    // Widths up to and including XL count as compact: filters then move into the app bar dropdown
    // instead of the row above the table.
    val isCompactWidth = windowSize.width.isLessThanOrEqualTo(WindowType.XL)
    // Resolved here because stringResource is composable, while the menu actions that show the
    // warning are plain click lambdas.
    val emptyListWarning = stringResource(TextKey.empty_list)
    // The table columns follow the selected column count, the same value that gates filters, sorts
    // and headers.
    val activeColumns = trialBalanceColumns(selection.columnCount)

    // Falls back to ascending account order when the stored value is missing or unknown.
    val currentOrderByColumn = viewModel.filterConfigs[TrialBalanceFilter.OrderColumn]?.value?.value
        ?.let { raw ->
            runCatching { enumValueOf<TrialBalanceOrderColumn>(raw) }.getOrNull()
        } ?: TrialBalanceOrderColumn.ACCOUNT_ASC

    // The financial year bounds seed the report's date range.
    val firstDate = businessValue.financialYearStartDate
    val lastDate = businessValue.financialYearEndDate

    // Keyed on both dates, so the range is initialized once per distinct pair and not on every
    // recomposition.
    LaunchedEffect(firstDate, lastDate) {
        viewModel.initializeDateRange(
            firstDate = businessValue.financialYearStartDate,
            lastDate = businessValue.financialYearEndDate
        )
    }

    // Reloads the paged report each time the screen resumes, for example after returning from an
    // account's transactions.
    OnResume {
        reportItems.refresh()
    }

    // The trailing lambda hides the print sheet; when it runs is left to HandlePrintState.
    HandlePrintState(viewModel.printData.value, isPrintLoading, printType.value, pageType.value) {
        showPrintSheet.value = false
    }
    // The Excel flow gets its result state and the saveable loading flag that drives the app bar
    // indicator.
    HandleExcelState(viewModel.exportExcelData.value, isExcelLoading)

    // Only the filters of the visible columns are offered; for example, a column count of 4 gives
    // Account, the turnover pair and the balance pair.
    val currentFilterList = activeTrialBalanceFilters(selection.columnCount)
    // The values passed are cut down to the visible filters plus OrderColumn, so the sort choice
    // stays in the map while hidden columns' filters do not reach the sheet.
    FilterBottomSheet(
        showBottomSheet = showFilterSheet,
        filterList = currentFilterList.map { it as Filter }.toMutableList(),
        filterValues = viewModel.filterConfigs
            .filterKeys { it in currentFilterList || it == TrialBalanceFilter.OrderColumn }
            .mapKeys { (filter, _) -> filter as Filter }
            .toMutableMap(),
        onFilterChanged = { updatedValues ->
            applyFilterChanges(viewModel, updatedValues)
        },
    )

    // All print columns are listed here; the PrintBottomSheet adapter then drops those whose
    // printId is excluded for the current column count.
    val printColumns = AccountReportPrintColumn.entries.toMutableList()
    // Preference keys under which the sheet keeps the chosen print columns and page type.
    val printFilterValues = preferencesFKeys.trialBalancePrintColumns
    val printPageType = preferencesFKeys.trialBalancePrintPageType
    // The last argument is the busy state; on print, the type and page are recorded first and then
    // the view model prints with the currently expanded ids.
    PrintBottomSheet(
        showPrintSheet,
        printColumns,
        printFilterValues,
        printPageType,
        "A4_LANDSCAPE",
        trialBalanceExcludedPrintColumnIds(selection.columnCount),
        true,
        isPrintLoading.value,
    ) { selectedPrintType, selectedPageType, selectedColumns ->
        printType.value = selectedPrintType
        // Kept so HandlePrintState uses the page type of this request.
        pageType.value = selectedPageType
        // Expansion comes only from roots already loaded by paging; roots that were never loaded
        // add no ids.
        viewModel.print(
            selectedPageType,
            selectedColumns,
            currentExpandedIds(
                items = reportItems.itemSnapshotList.items,
                selection = selection,
                expandedAccountIds = expandedAccountIds,
                collapsedAccountIds = collapsedAccountIds
            )
        )
    }

    // Two entries, print and Excel, both enabled only when the access profile has the trial
    // balance report permission (hasExpertPlan becomes enabled in the adapter).
    val menuItems = listOf(
        PopUpMenuItem(
            id = 1,
            key = PopUpItem.EXPORT_AND_PRINT,
            title = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconColor = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            hasExpertPlan = businessValue.accessProfile.hasPermission("reports.trial_balance"),
            data = {
                if (reportItems.itemCount == 0) {
                    // With no rows loaded, nothing is opened; a warning is shown instead.
                    snackBarHostState.showWarningSnackbar(emptyListWarning)
                } else {
                    // Opening the sheet is all this does; the print request itself starts from the
                    // sheet's callback.
                    showPrintSheet.value = true
                }
            }
        ),
        PopUpMenuItem(
            id = 2,
            key = PopUpItem.EXPORT_TO_EXCEL,
            title = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconColor = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            hasExpertPlan = businessValue.accessProfile.hasPermission("reports.trial_balance"),
            data = {
                if (reportItems.itemCount == 0) {
                    // Same empty-list guard as printing.
                    snackBarHostState.showWarningSnackbar(emptyListWarning)
                } else {
                    // Export receives the same expanded ids as print, so both outputs match the
                    // tree shown on screen.
                    viewModel.exportExcel(
                        currentExpandedIds(
                            items = reportItems.itemSnapshotList.items,
                            selection = selection,
                            expandedAccountIds = expandedAccountIds,
                            collapsedAccountIds = collapsedAccountIds
                        )
                    )
                }
            }
        )
    )
    // Outer column paints the surface colour behind the scaffold and applies the screen's portrait
    // padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The scaffold's content padding is passed down so the table starts below the top bar.
        Scaffold(
            topBar = {
                TrialBalanceScreenTopBar(
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showMoreFilterSheetMenu = showMoreFilterSheetMenu,
                    showDatePickerSheet = showDatePickerSheet,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSheetOrderBy = showSheetOrderBy,
                    currentOrderByColumn = currentOrderByColumn,
                    filterConfigs = topFilters,
                    selection = selection,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = isPrintLoading,
                    menuItems = menuItems,
                    expandedMoreFilterMenu = expandedMoreFilterMenu
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            TrialBalanceScreenBody(
                isCompactWidth = isCompactWidth,
                reportItems = reportItems,
                activeColumns = activeColumns,
                viewModel = viewModel,
                browseNavController = browseNavController,
                filterConfigs = topFilters,
                showDatePickerSheet = showDatePickerSheet,
                businessValue = businessValue,
                showFilterSheet = showFilterSheet,
                showSheetOrderBy = showSheetOrderBy,
                currentOrderByColumn = currentOrderByColumn,
                selection = selection,
                expandedAccountIds = expandedAccountIds,
                collapsedAccountIds = collapsedAccountIds,
                paddingValues = paddingValues
            )
        }
    }

}

/**
 * Entry point that relies on the Koin and composition-local defaults of every parameter.
 */
@Composable
fun TrialBalanceContent() {
    TrialBalanceScreen()
}

// Top filter bar of the trial balance report: date range, project and the column/display/level lists.
@Composable
private fun TrialBalanceTopFilters(
    topFilters: SourceDetailFilterState,
    selection: TrialBalanceSelectionState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: TrialBalanceViewModel,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // Label for the Display picker's first entry.
    val allText = stringResource(TextKey.all)
    // Ids equal the column counts themselves, so the picker's selected id goes straight to
    // updateColumnCount and selection.columnCount picks the shown item.
    val columnItems = remember {
        mutableStateListOf(
            SimpleListItem(2, "2", "2"),
            SimpleListItem(4, "4", "4"),
            SimpleListItem(6, "6", "6"),
            SimpleListItem(8, "8", "8"),
        )
    }
    // Each id must equal the ordinal of the TrialBalanceDisplay named by its key: the shown item
    // is found by ordinal, while a choice is parsed from the key.
    val displayItems = mutableStateListOf(
        SimpleListItem(0, "ALL", allText),
        SimpleListItem(1, "NON_ZERO_BALANCE", stringResource(TextKey.non_zero_balance)),
        SimpleListItem(2, "NON_ZERO_TURNOVER", stringResource(TextKey.non_zero_turnover)),
        SimpleListItem(3, "NON_ZERO_TURNOVER_OR_BALANCE", stringResource(TextKey.non_zero_turnover_or_balance)),
    )
    // Label for the first level entry, key "ALL:0".
    val allLevels = stringResource(TextKey.all_levels)
    // Level ids: 0 = all, 1..6 = up to level, 11..16 = only that level
    val levelItems = mutableStateListOf(
        SimpleListItem(0, "ALL:0", allLevels),
    ).apply {
        (1..6).forEach { level ->
            add(SimpleListItem(level.toLong(), "UP_TO:$level", stringResource(TextKey.up_to_level, level)))
        }
        (1..6).forEach { level ->
            add(SimpleListItem(10 + level.toLong(), "ONLY:$level", stringResource(TextKey.only_level, level)))
        }
    }
    // Each callback copies the current filter state with only the changed fields and sends it to
    // updateFilters; clearing the project sets its id to null and its name to empty.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        selectedProjectId = topFilters.projectId,
        selectedProjectName = topFilters.projectName,
        onDateSelected = { s, e -> viewModel.updateFilters(topFilters.copy(startDate = s, endDate = e)) },
        onProjectSelected = { id, name -> viewModel.updateFilters(topFilters.copy(projectId = id, projectName = name)) },
        onClearProject = { viewModel.updateFilters(topFilters.copy(projectId = null, projectName = "")) },
    ) {
        // The three pickers (columns, display, level) are appended to the date and project row.
        trialBalanceTopFiltersDropdowns(selection, viewModel, columnItems, modifier, displayItems, levelItems)
    }
}

// Sort and view-type action buttons; the trial balance only offers the table view.
@Composable
private fun TrialBalanceActions(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn,
    columnCount: Int,
    onSortChange: (TrialBalanceOrderColumn) -> Unit
) {
    // Sorts use the same column-count thresholds as the filters, so only visible columns can be
    // sorted on.
    val availableSorts = activeTrialBalanceSorts(columnCount = columnCount)
    // Sorts are cast to TableSort and the current sort to OrderColumn for the shared buttons, and
    // a chosen sort is cast back; the view change does nothing because TABLE is the only view.
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilters = showFilterSheet,
            showSortMenu = showSort,
            sortOptions = availableSorts.map { it as TableSort }.toMutableList(),
            currentSort = currentSort as OrderColumn,
            currentView = ListViewType.TABLE,
            onSortChange = remember(onSortChange) {
                { it: OrderColumn -> onSortChange(it as TrialBalanceOrderColumn) }
            },
            onViewChange = remember { { _: ListViewType -> } },
            listViewTypes = mutableListOf(ListViewType.TABLE)
        )
    )
}

/**
 * Draws one account row and, when it is open, recurses into its children, so a single paged root
 * renders its whole visible subtree.
 */
@Composable
private fun TrialBalanceTreeNode(
    item: TrialBalanceItemResponse,
    columns: List<TrialBalanceColumn>,
    selection: TrialBalanceSelectionState,
    expandedIds: Set<Long>,
    collapsedIds: Set<Long>,
    onExpandAccount: (Long) -> Unit,
    onCollapseAccounts: (Set<Long>) -> Unit,
    onAccountTransactions: (TrialBalanceItemResponse) -> Unit
) {
    // Leaves never open and show no toggle state.
    val hasChildren = item.children.isNotEmpty()
    // Opening from the level picker alone, before the per-account sets are applied.
    val expandedBySelector = when (selection.levelMode) {
        TrialBalanceLevelMode.ALL -> true
        // With UP_TO 3, rows of level 0 and 1 open (level < 2), so levels 0 to 2 are visible; a
        // null level acts as 1 and opens nothing.
        TrialBalanceLevelMode.UP_TO -> item.level < (selection.level ?: 1) - 1
        // In ONLY mode nothing opens by itself; only accounts in expandedIds open.
        TrialBalanceLevelMode.ONLY -> false
    }
    // A collapsed id overrides both the selector and expandedIds; this rule must stay equal to the
    // one in currentExpandedIds or exports would differ from the screen.
    val isExpanded = hasChildren && item.id !in collapsedIds && (expandedBySelector || item.id in expandedIds)
    // Rows below the top level are drawn as child rows, which the adapter maps to the lighter
    // surface.
    RowContent(
        isChild = item.level > 0,
        isSelected = false
    ) {
        // Cells follow the column list order so they line up with both header rows and the footer.
        columns.fastForEach { col ->
            when (col) {
                // The account cell carries the tree toggle and the link to the account's
                // transactions.
                TrialBalanceColumn.Account -> {
                    TrialBalanceAccountCell(
                        item = item,
                        hasChildren = hasChildren,
                        isExpanded = isExpanded,
                        onToggleExpand = {
                            if (isExpanded) {
                                // Collapsing sends this node and every descendant that has
                                // children, so the whole branch is reported, not only this row.
                                onCollapseAccounts(item.expandableSubtreeIds())
                            } else {
                                // Expanding sends only this id; descendants still open or stay
                                // closed by their own rule.
                                onExpandAccount(item.id)
                            }
                        },
                        onAccountTransactions = onAccountTransactions,
                        modifier = Modifier.weight(col.weight)
                    )
                }
                // The transactions column holds only the button that opens this account's
                // transactions.
                TrialBalanceColumn.Transactions -> {
                    TrialBalanceTransactionsActionIconButton(
                        onClick = { onAccountTransactions(item) },
                        modifier = Modifier
                            .weight(col.weight)
                            .padding(horizontal = 2.dp)
                    )
                }
                // All eight amount columns read their value through valueFor; a zero amount shows
                // as an empty cell.
                TrialBalanceColumn.OpeningDebit,
                TrialBalanceColumn.PriorDebit,
                TrialBalanceColumn.TurnoverDebit,
                TrialBalanceColumn.BalanceDebit,
                TrialBalanceColumn.OpeningCredit,
                TrialBalanceColumn.PriorCredit,
                TrialBalanceColumn.TurnoverCredit,
                TrialBalanceColumn.BalanceCredit -> TableCellBodyText(
                    text = item.valueFor(col).toTableMoneyText(),
                    modifier = Modifier
                        .weight(col.weight)
                        .padding(horizontal = 4.dp)
                )
            }
        }
    }
    // Children are composed only while open, so recursion depth follows the visible depth of the
    // tree.
    if (isExpanded) {
        item.children.forEach { child ->
            TrialBalanceTreeNode(
                item = child,
                columns = columns,
                selection = selection,
                expandedIds = expandedIds,
                collapsedIds = collapsedIds,
                onExpandAccount = onExpandAccount,
                onCollapseAccounts = onCollapseAccounts,
                onAccountTransactions = onAccountTransactions
            )
        }
    }
}

/**
 * Depth-first walk that collects every node with children, the receiver included; for A with a
 * leaf B and a child C that has D, the result is {A, C}.
 */
private fun TrialBalanceItemResponse.expandableSubtreeIds(): Set<Long> = buildSet {
    fun visit(node: TrialBalanceItemResponse) {
        // Leaves are skipped because they cannot be expanded or collapsed.
        if (node.children.isNotEmpty()) add(node.id)
        node.children.forEach(::visit)
    }
    // The explicit label refers to the receiver, since inside buildSet this means the set being
    // built.
    visit(this@expandableSubtreeIds)
}

/**
 * Maps a column to the item's amount; the account and transactions columns have no amount and give
 * zero, which shows as blank.
 */
private fun TrialBalanceItemResponse.valueFor(column: TrialBalanceColumn): Decimal = when (column) {
    TrialBalanceColumn.Account,
    TrialBalanceColumn.Transactions -> Decimal.ZERO
    TrialBalanceColumn.OpeningDebit -> openingDebit
    TrialBalanceColumn.PriorDebit -> priorDebit
    TrialBalanceColumn.TurnoverDebit -> turnoverDebit
    TrialBalanceColumn.BalanceDebit -> balanceDebit
    TrialBalanceColumn.OpeningCredit -> openingCredit
    TrialBalanceColumn.PriorCredit -> priorCredit
    TrialBalanceColumn.TurnoverCredit -> turnoverCredit
    TrialBalanceColumn.BalanceCredit -> balanceCredit
}

/**
 * Same mapping for the totals row, so each footer cell lines up with its column.
 */
private fun TrialBalanceTotalsResponse.valueFor(column: TrialBalanceColumn): Decimal = when (column) {
    TrialBalanceColumn.Account,
    TrialBalanceColumn.Transactions -> Decimal.ZERO
    TrialBalanceColumn.OpeningDebit -> openingDebit
    TrialBalanceColumn.PriorDebit -> priorDebit
    TrialBalanceColumn.TurnoverDebit -> turnoverDebit
    TrialBalanceColumn.BalanceDebit -> balanceDebit
    TrialBalanceColumn.OpeningCredit -> openingCredit
    TrialBalanceColumn.PriorCredit -> priorCredit
    TrialBalanceColumn.TurnoverCredit -> turnoverCredit
    TrialBalanceColumn.BalanceCredit -> balanceCredit
}

/**
 * Zero becomes an empty string so empty amounts leave the cell blank; any other value goes through
 * formatCurrency.
 */
@Composable
private fun Decimal.toTableMoneyText(): String = if (this == Decimal.ZERO) "" else formatCurrency()

/**
 * Column count thresholds: 2 gives the turnover pair, 4 adds balance, 6 adds prior, and only
 * exactly 8 adds opening; the order matches the header groups.
 */
private fun activeTrialBalanceFilters(columnCount: Int): List<TrialBalanceFilter> = buildList {
    // Account is always filterable, whatever the column count.
    add(TrialBalanceFilter.Account)
    // Only a count of exactly 8 shows the opening columns; a count of 7 would act like 6.
    if (columnCount == 8) {
        add(TrialBalanceFilter.OpeningDebit)
        add(TrialBalanceFilter.OpeningCredit)
    }
    if (columnCount >= 6) {
        add(TrialBalanceFilter.PriorDebit)
        add(TrialBalanceFilter.PriorCredit)
    }
    add(TrialBalanceFilter.TurnoverDebit)
    add(TrialBalanceFilter.TurnoverCredit)
    if (columnCount >= 4) {
        add(TrialBalanceFilter.BalanceDebit)
        add(TrialBalanceFilter.BalanceCredit)
    }
}

/**
 * Must keep the same thresholds and order as activeTrialBalanceFilters and the header groups, or
 * sort options would point at hidden columns.
 */
private fun activeTrialBalanceSorts(columnCount: Int): List<TrialBalanceSort> = buildList {
    add(TrialBalanceSort.Account)
    if (columnCount == 8) {
        add(TrialBalanceSort.OpeningDebit)
        add(TrialBalanceSort.OpeningCredit)
    }
    if (columnCount >= 6) {
        add(TrialBalanceSort.PriorDebit)
        add(TrialBalanceSort.PriorCredit)
    }
    add(TrialBalanceSort.TurnoverDebit)
    add(TrialBalanceSort.TurnoverCredit)
    if (columnCount >= 4) {
        add(TrialBalanceSort.BalanceDebit)
        add(TrialBalanceSort.BalanceCredit)
    }
}

/**
 * Returns the ids of every account open on screen, using the same rule as TrialBalanceTreeNode,
 * for print and export.
 */
private fun currentExpandedIds(
    roots: List<TrialBalanceItemResponse>,
    selection: TrialBalanceSelectionState,
    expandedIds: Set<Long>,
    collapsedIds: Set<Long>
): Set<Long> {
    // LinkedHashSet keeps the visit order, parents before their open children.
    val out = LinkedHashSet<Long>()
    fun visit(item: TrialBalanceItemResponse) {
        val expandedBySelector = when (selection.levelMode) {
            TrialBalanceLevelMode.ALL -> true
            TrialBalanceLevelMode.UP_TO -> item.level < (selection.level ?: 1) - 1
            TrialBalanceLevelMode.ONLY -> false
        }
        // Same open rule as the tree rows: has children, not collapsed, and opened by the selector
        // or by hand.
        if (item.children.isNotEmpty() && item.id !in collapsedIds && (expandedBySelector || item.id in expandedIds)) {
            out.add(item.id)
            // Children of a closed node are never visited, so an id in expandedIds under a closed
            // ancestor is left out, as on screen.
            item.children.forEach(::visit)
        }
    }
    // Only the roots passed in are walked; for the screen these are the loaded paging items.
    roots.forEach(::visit)
    return out
}

/**
 * Replaces only the two dates in the filter state and sends the copy to the view model, as
 * onDateSelected does.
 */
private fun trialBalanceTopFiltersDateRange(
    viewModel: TrialBalanceViewModel,
    topFilters: SourceDetailFilterState,
    startDate: LocalDate,
    endDate: LocalDate
) {
    viewModel.updateFilters(topFilters.copy(startDate = startDate, endDate = endDate))
}

/**
 * The three pickers share the filter row; selection supplies the shown item and each choice goes
 * to its own view model update.
 */
@Composable
private fun trialBalanceTopFiltersDropdowns(
    selection: TrialBalanceSelectionState,
    viewModel: TrialBalanceViewModel,
    columnItemList: SnapshotStateList<SimpleListItem>,
    modifier: Modifier,
    displayItemList: SnapshotStateList<SimpleListItem>,
    levelItemList: SnapshotStateList<SimpleListItem>
) {
    // The columns picker has a fixed width of 120dp, while the other two take the modifier passed
    // in.
    CustomDropdownMenuBox(
        modifier = Modifier.width(120.dp),
        label = stringResource(TextKey.columns),
        type = DropdownType.SIMPLE,
        placeHolder = selection.columnCount.toLong(),
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        readOnly = false,
        isError = false,
        isSearchable = false,
        list = columnItemList,
        onClick = { selectedId, _, _, _, _ -> viewModel.updateColumnCount(selectedId.toInt()) }
    )
    // A missing or unknown key leaves the display unchanged, because the lambda returns before
    // calling updateDisplay.
    CustomDropdownMenuBox(
        modifier = modifier,
        label = stringResource(TextKey.display),
        type = DropdownType.SIMPLE,
        placeHolder = selection.display.ordinal.toLong(),
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        readOnly = false,
        isError = false,
        isSearchable = false,
        list = displayItemList,
        onClick = { _, _, _, selectedItem, _ ->
            val key = (selectedItem as? SimpleListItem)?.key ?: return@CustomDropdownMenuBox
            val display = runCatching { TrialBalanceDisplay.valueOf(key) }.getOrNull() ?: return@CustomDropdownMenuBox
            viewModel.updateDisplay(display)
        }
    )
    // Level ids: 0 = all levels, n = up to level n, 10 + n = only level n
    val levelSelectedId = when (selection.levelMode) {
        // All levels maps to id 0, the "ALL:0" entry.
        TrialBalanceLevelMode.ALL -> 0L
        TrialBalanceLevelMode.UP_TO -> (selection.level ?: 1).toLong()
        // For example, ONLY with level 3 gives 13, the id of "ONLY:3"; a null level counts as 1.
        TrialBalanceLevelMode.ONLY -> 10L + (selection.level ?: 1).toLong()
    }
    // A choice is parsed from its key: "UP_TO:4" gives UP_TO and 4, "ALL:0" gives ALL and no level
    // because 0 is not above zero, and an unknown mode falls back to ALL.
    CustomDropdownMenuBox(
        modifier = modifier,
        label = stringResource(TextKey.level),
        type = DropdownType.SIMPLE,
        placeHolder = levelSelectedId,
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        readOnly = false,
        isError = false,
        isSearchable = false,
        list = levelItemList,
        onClick = { _, _, _, selectedItem, _ ->
            // Item keys have the form "MODE:level"
            val value = (selectedItem as? SimpleListItem)?.key.orEmpty().split(':')
            val mode = value.firstOrNull()?.let { key -> runCatching { TrialBalanceLevelMode.valueOf(key) }.getOrNull() } ?: TrialBalanceLevelMode.ALL
            val level = value.getOrNull(1)?.toIntOrNull()?.takeIf { it > 0 }
            viewModel.updateLevel(mode, level)
        }
    )
}

// Group headers: which debit/credit groups are shown depends on the selected column count.
@Composable
private fun RowScope.TrialBalanceHeaders(
    selection: TrialBalanceSelectionState,
) {
    // The account header stands alone with no group above it.
    HeaderColumnContent(
        column = TrialBalanceColumn.Account,
        textAlign = TextAlign.Center
    )
    // The opening group appears only at exactly 8 columns, matching the filters and sorts.
    if (selection.columnCount == 8) {
        HeaderGroupContent(
            title = stringResource(TextKey.opening_trial_balance),
            columns = listOf(
                TrialBalanceColumn.OpeningDebit,
                TrialBalanceColumn.OpeningCredit
            )
        )
    }
    // The prior balance group appears at 6 or more.
    if (selection.columnCount >= 6) {
        HeaderGroupContent(
            title = stringResource(TextKey.previous_balance),
            columns = listOf(
                TrialBalanceColumn.PriorDebit,
                TrialBalanceColumn.PriorCredit
            )
        )
    }
    // Turnover is always shown, so even 2 columns have an amount pair.
    HeaderGroupContent(
        title = stringResource(TextKey.turnover),
        columns = listOf(
            TrialBalanceColumn.TurnoverDebit,
            TrialBalanceColumn.TurnoverCredit
        )
    )
    // The balance group appears at 4 or more.
    if (selection.columnCount >= 4) {
        HeaderGroupContent(
            title = stringResource(TextKey.balance),
            columns = listOf(
                TrialBalanceColumn.BalanceDebit,
                TrialBalanceColumn.BalanceCredit
            )
        )
    }
    // The transactions column closes the row with an empty title and is marked as last.
    HeaderColumnContent(
        column = TrialBalanceColumn.Transactions,
        textAlign = TextAlign.Center,
        isLastItem = true,
        headerName = ""
    )
}

/**
 * Lower header row: debit or credit under each amount column, blank over the account and
 * transactions columns, with the last column flagged.
 */
@Composable
private fun RowScope.TrialBalanceColumnHeaders(columns: List<TrialBalanceColumn>) {
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            column = column,
            textAlign = TextAlign.Center,
            isLastItem = index == columns.lastIndex,
            headerName = when (column) {
                // These columns get no sub-label; their group header carries the text.
                TrialBalanceColumn.Account, TrialBalanceColumn.Transactions -> ""
                TrialBalanceColumn.OpeningDebit, TrialBalanceColumn.PriorDebit,
                TrialBalanceColumn.TurnoverDebit, TrialBalanceColumn.BalanceDebit -> stringResource(TextKey.debit)
                TrialBalanceColumn.OpeningCredit, TrialBalanceColumn.PriorCredit,
                TrialBalanceColumn.TurnoverCredit, TrialBalanceColumn.BalanceCredit -> stringResource(TextKey.credit)
            }
        )
    }
}

/**
 * Wraps one root in a column with 8dp spacing and draws it through the tree-node variant that
 * takes ids as text.
 */
@Composable
private fun TrialBalanceTreeColumn(
    columns: List<TrialBalanceColumn>,
    onExpandAccount: (String) -> Unit,
    onCollapseAccounts: (String) -> Unit,
    selection: TrialBalanceSelectionState,
    onAccountTransactions: (String) -> Unit,
    expandedIds: Set<String>,
    collapsedIds: Set<String>,
    reorderableScope: ReorderableCollectionItemScope,
    indexInList: Int,
    root: TrialBalanceItemResponse
) {
    // Spacing applies between the children of this wrapper column.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Named as root here, which selects the string-id overload of TrialBalanceTreeNode.
        TrialBalanceTreeNode(
            root = root,
            columns = columns,
            onExpandAccount = onExpandAccount,
            onCollapseAccounts = onCollapseAccounts,
            selection = selection,
            onAccountTransactions = onAccountTransactions,
            expandedIds = expandedIds,
            collapsedIds = collapsedIds
        )
    }
}

/**
 * Shared table over the paged roots: group headers, column headers, totals footer, and one tree
 * node per root item.
 */
@Composable
private fun TrialBalanceTable(
    modifier: Modifier,
    report: LazyPagingItems<TrialBalanceItemResponse>,
    columns: List<TrialBalanceColumn>,
    totals: TrialBalanceTotalsResponse,
    selection: TrialBalanceSelectionState,
    expandedIds: Set<Long>,
    collapsedIds: Set<Long>,
    onExpandAccount: (Long) -> Unit,
    onCollapseAccounts: (Set<Long>) -> Unit,
    onAccountTransactions: (TrialBalanceItemResponse) -> Unit,
) {
    // The paged list is passed as is, so paging loads more roots as the table scrolls.
    Table(
        modifier = modifier,
        list = report,
        columns = columns.toMutableList(),
        listViewType = ListViewType.TABLE,
        // The second header stands above the first: the groups over their debit and credit columns.
        tableSecondHeader = { TrialBalanceHeaders(selection) },
        tableHeader = { TrialBalanceColumnHeaders(columns) },
        // Totals row: a label under the account column, sums under the amount columns.
        tableFooter = {
            columns.forEachIndexed { index, column ->
                val text = when (column) {
                    // The account column of the footer carries the Total label.
                    TrialBalanceColumn.Account -> stringResource(TextKey.Total)
                    // The transactions column has no total.
                    TrialBalanceColumn.Transactions -> ""
                    else -> totals.valueFor(column).toTableMoneyText()
                }
                // Each footer cell is sized by its column config and told whether it is last, as
                // the header cells are.
                RowColumnTextContent(
                    text = text,
                    textAlign = if (column == TrialBalanceColumn.Account) TextAlign.Center else TextAlign.Center,
                    columnConfig = column,
                    isLast = index == columns.lastIndex,
                )
            }
        },
        tableRow = { _, item ->
            TrialBalanceTreeNode(
                item,
                columns,
                selection,
                expandedIds,
                collapsedIds,
                onExpandAccount,
                onCollapseAccounts,
                onAccountTransactions,
            )
        },
    )
}

// App bar actions: on compact widths a filter button with its dropdown, then the overflow
// menu button with its popup.
@Composable
private fun AppBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    viewModel: TrialBalanceViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn?,
    topFilters: MutableState<*>,
    selection: MutableState<*>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<*>,
    popupItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>
) {
    // On compact widths the filter button comes first, then the overflow menu.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Filters sit in the app bar only on compact widths; wide layouts show them above the
        // table.
        if (isCompactWidth) {
            Box(contentAlignment = Alignment.TopStart) {
                // The filter button only opens the dropdown below; the dropdown closes itself on
                // dismiss.
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                    onClick = remember { { showCompactFilters.value = true } }
                )

                // The dropdown hands its own column scope to trialBalanceMenuContent, which lays
                // the filters out there.
                IosDropdownMenu(
                    expanded = showCompactFilters.value,
                    onDismissRequest = remember { { showCompactFilters.value = false } },
                    containerColor = MaterialTheme.colorScheme.surface
                ) {
                    trialBalanceMenuContent(
                        datePickerExpanded,
                        businessValue,
                        viewModel,
                        showFilterSheet,
                        showSort,
                        currentSort,
                        topFilters,
                        selection,
                        this
                    )
                }
            }
        }
        // The overflow button stays on every width.
        Box(contentAlignment = Alignment.TopStart) {
            // Shows loading while either an Excel export or a print of any type is in progress.
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                iconSize = 20.dp,
                onClick = remember { { showMenu.value = true } }
            )

            // Popup visibility is tied to showMenu and dismissal resets it.
            MyPopupMenu(
                popup = popupItems,
                isPopupVisible = showMenu.value,
                remember { { showMenu.value = false } }
            )
        }
    }
}

/**
 * Takes the view model's State holders and reads .value itself, so the inline filters, actions and
 * table all see the current filters, selection and expansion.
 */
@Composable
private fun TrialBalanceScreenContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<TrialBalanceItemResponse>,
    activeColumns: List<TrialBalanceColumn>,
    viewModel: TrialBalanceViewModel,
    browseNavController: NavHostController,
    topFiltersState: MutableState<SourceDetailFilterState>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn,
    selectionState: MutableState<TrialBalanceSelectionState>,
    expandedIdsState: MutableState<Set<Long>>,
    collapsedIdsState: MutableState<Set<Long>>,
    paddingValues: PaddingValues
) {
    // Scaffold padding keeps the content below the top bar; 10dp separates the filter row from the
    // table.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Filters and actions are shown inline only on wide layouts
        if (!isCompactWidth) {
            // The filters take the remaining width (weight 1) and the actions sit at the end of
            // the row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Named with filterState and selectionState, which selects the adapter overload
                // further down.
                TrialBalanceTopFilters(
                    filterState = topFiltersState.value,
                    selectionState = selectionState.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    modifier = Modifier.weight(1f)
                )
                // compact = false lays the action buttons out flat; a sort choice goes through
                // onAnalyze to updateOrderColumn.
                TrialBalanceActions(
                    compact = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    columnCount = selectionState.value.columnCount,
                    onAnalyze = viewModel::onAnalyze,
                )
            }
        }

        // Expand goes to expandAccount, collapse to collapseAccounts, and a click on an account
        // opens its transactions with the current filters.
        TrialBalanceTable(
            modifier = Modifier.fillMaxSize(),
            items = report,
            activeColumns = activeColumns,
            totals = viewModel.totals.value,
            selectionState = selectionState.value,
            expandedIds = expandedIdsState.value,
            collapsedIds = collapsedIdsState.value,
            onToggleKolExpand = viewModel::onToggleKolExpand,
            onToggleMoinExpand = viewModel::onToggleMoinExpand,
            onItemClick = { item ->
                TrialBalanceItemClick(
                    browseNavController,
                    topFiltersState,
                    item
                )
            }
        )
    }
}

/**
 * The same steps as the print sheet callback, but reading the selection and expansion from their
 * State holders.
 */
private fun printTrialBalance(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    viewModel: TrialBalanceViewModel,
    report: LazyPagingItems<TrialBalanceItemResponse>,
    selection: MutableState<TrialBalanceSelectionState>,
    expandedIds: MutableState<Set<Long>>,
    collapsedIds: MutableState<Set<Long>>,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<PrintColumn>
) {
    // Recorded before the request so the print handler knows which type and page this result
    // belongs to.
    printType.value = type
    pageType.value = selectedPageType
    // Expanded ids come from the loaded roots only, like the screen's own print path.
    viewModel.print(
        selectedPageType,
        columns,
        currentExpandedIds(
            roots        = report.itemSnapshotList.items,
            selection    = selection.value,
            expandedIds  = expandedIds.value,
            collapsedIds = collapsedIds.value
        )
    )
}

/**
 * Compact dropdown content: the same top filters and action buttons stacked in a 340dp column.
 */
@Composable
private fun ColumnScope.TrialBalanceMenuContent(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: TrialBalanceViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    selection: MutableState<TrialBalanceSelectionState>
) {
    // The fixed width keeps the dropdown the same size whatever the filter labels contain.
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(340.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The modifier default (full width) applies here, since no modifier is passed.
        TrialBalanceTopFilters(
            topFilters.value,
            selection.value,
            datePickerExpanded,
            businessValue,
            viewModel
        )
        // The sort options shown depend on this count, like the inline actions.
        val visibleColumnCount = selection.value.columnCount
        // Reference to the view model's sort handler, kept across recompositions
        val onSortSelected = remember(viewModel) {
            viewModel::setSort
        }
        // true lays out the action buttons in dropdown form, unlike the inline row.
        TrialBalanceActions(
            true,
            showFilterSheet,
            showSort,
            currentSort,
            visibleColumnCount,
            onSortSelected
        )
    }
}

// This file calls the shared components, the view model and its own pieces under the names and
// shapes below; these forms hand them on to the settled ones.
private val TextKey.Companion.Total get() = TextKey.total

/**
 * Maps the names used above onto the menu item: id becomes order, key becomes id, title becomes
 * label, the permission flag becomes enabled, and data becomes action.
 */
private fun PopUpMenuItem(
    id: Int,
    key: PopUpItem,
    title: String,
    icon: ImageVector? = null,
    iconColor: Color,
    textColor: Color,
    hasExpertPlan: Boolean = true,
    data: () -> Unit,
) = PopUpMenuItem(order = id, id = key, label = title, icon = icon, color = textColor, iconColor = iconColor, enabled = hasExpertPlan, action = data)

/**
 * Forwards to the shared filter sheet with its own parameter names.
 */
@Composable
private fun FilterBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    filterList: List<Filter>,
    filterValues: Map<Filter, FilterMutableItem>,
    onFilterChanged: (Map<Filter, FilterMutableItem>) -> Unit,
) = FilterBottomSheet(show = showBottomSheet, filterList = filterList, filter = filterValues, onFilterChange = onFilterChanged)

/**
 * Every key must be a TrialBalanceFilter; any other Filter would fail the cast.
 */
private fun applyFilterChanges(viewModel: TrialBalanceViewModel, values: Map<Filter, FilterMutableItem>) =
    viewModel.updateColumnFilters(values.mapKeys { it.key as TrialBalanceFilter })

// The sheet offers the print columns whose group the current column count shows.
@Composable
private fun PrintBottomSheet(
    show: MutableState<Boolean>,
    columns: List<TableColumn>,
    columnsPreferenceKey: String,
    pageTypePreferenceKey: String,
    defaultPageType: String,
    excludedPrintColumnIds: Set<Int>,
    @Suppress("UNUSED_PARAMETER") showPageType: Boolean,
    isLoading: PrintType?,
    onPrint: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(
    show = show, columns = columns.filter { it.printId !in excludedPrintColumnIds }, columnsPreferenceKey = columnsPreferenceKey,
    pageTypePreferenceKey = pageTypePreferenceKey, defaultPageType = defaultPageType, isLoading = isLoading, onPrint = onPrint
)

/**
 * The screen calls with firstDate and lastDate, which lands here; the body then resolves to the
 * view model's startDate and endDate form.
 */
private fun TrialBalanceViewModel.initializeDateRange(firstDate: LocalDate?, lastDate: LocalDate?) =
    initializeDateRange(startDate = firstDate, endDate = lastDate)

/**
 * The inline and compact sort paths both end in updateOrderColumn.
 */
private fun TrialBalanceViewModel.onAnalyze(value: TrialBalanceOrderColumn) = updateOrderColumn(value)

/**
 * Used by the compact menu; same effect as onAnalyze.
 */
private fun TrialBalanceViewModel.setSort(value: TrialBalanceOrderColumn) = updateOrderColumn(value)

/**
 * Expands one account by id.
 */
private fun TrialBalanceViewModel.onToggleKolExpand(accountId: Long) = expandAccount(accountId)

/**
 * Collapses a whole set, as produced by expandableSubtreeIds.
 */
private fun TrialBalanceViewModel.onToggleMoinExpand(accountIds: Set<Long>) = collapseAccounts(accountIds)

/**
 * Overload with the screen's argument names; forwards to the walk above.
 */
private fun currentExpandedIds(
    selection: TrialBalanceSelectionState,
    items: List<TrialBalanceItemResponse>,
    expandedAccountIds: Set<Long>,
    collapsedAccountIds: Set<Long>,
) = currentExpandedIds(roots = items, selection = selection, expandedIds = expandedAccountIds, collapsedIds = collapsedAccountIds)

/**
 * App bar with a back button that navigates up, and the filter and overflow actions as its extra
 * buttons.
 */
@Composable
private fun TrialBalanceScreenTopBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showMoreFilterSheetMenu: MutableState<Boolean>,
    showDatePickerSheet: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: TrialBalanceViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSheetOrderBy: MutableState<Boolean>,
    currentOrderByColumn: TrialBalanceOrderColumn,
    filterConfigs: SourceDetailFilterState,
    selection: TrialBalanceSelectionState,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    menuItems: List<PopUpMenuItem>,
    expandedMoreFilterMenu: MutableState<Boolean>,
) = AppBar(
    title = stringResource(TextKey.trial_balance),
    showBackButton = true,
    onBackClick = { browseNavController.navigateUp() },
    showMoreButton = true,
    moreButtons = {
        AppBarActions(
            isCompactWidth, showMoreFilterSheetMenu, showDatePickerSheet, businessValue, viewModel, showFilterSheet,
            showSheetOrderBy, currentOrderByColumn, viewModel.filters, viewModel.selection, isExcelLoading, isPrintLoading,
            menuItems, expandedMoreFilterMenu
        )
    }
)

/**
 * Passes the view model's State holders (filters, selection, expanded and collapsed ids) to the
 * content rather than the values read by the screen.
 */
@Composable
private fun TrialBalanceScreenBody(
    isCompactWidth: Boolean,
    reportItems: LazyPagingItems<TrialBalanceItemResponse>,
    activeColumns: List<TrialBalanceColumn>,
    viewModel: TrialBalanceViewModel,
    browseNavController: NavHostController,
    filterConfigs: SourceDetailFilterState,
    showDatePickerSheet: MutableState<Boolean>,
    businessValue: BusinessValue,
    showFilterSheet: MutableState<Boolean>,
    showSheetOrderBy: MutableState<Boolean>,
    currentOrderByColumn: TrialBalanceOrderColumn,
    selection: TrialBalanceSelectionState,
    expandedAccountIds: Set<Long>,
    collapsedAccountIds: Set<Long>,
    paddingValues: PaddingValues,
) = TrialBalanceScreenContent(
    isCompactWidth = isCompactWidth, report = reportItems, activeColumns = activeColumns, viewModel = viewModel,
    browseNavController = browseNavController, topFiltersState = viewModel.filters, datePickerExpanded = showDatePickerSheet,
    businessValue = businessValue, showFilterSheet = showFilterSheet, showSort = showSheetOrderBy, currentSort = currentOrderByColumn,
    selectionState = viewModel.selection, expandedIdsState = viewModel.expandedAccountIds,
    collapsedIdsState = viewModel.collapsedAccountIds, paddingValues = paddingValues
)

/**
 * Renames selectedProjectId and selectedProjectName to the shared component's projectId and
 * projectName.
 */
@Composable
private fun DateRangeProjectFilters(
    modifier: Modifier,
    datePickerExpanded: MutableState<Boolean>,
    calendarType: CalendarType,
    startDate: LocalDate?,
    endDate: LocalDate?,
    selectedProjectId: Long?,
    selectedProjectName: String,
    onDateSelected: (LocalDate, LocalDate) -> Unit,
    onProjectSelected: (Long, String) -> Unit,
    onClearProject: () -> Unit,
    additionalContent: @Composable RowScope.() -> Unit,
) = DateRangeProjectFilters(
    modifier = modifier, datePickerExpanded = datePickerExpanded, calendarType = calendarType, startDate = startDate,
    endDate = endDate, projectId = selectedProjectId, projectName = selectedProjectName, onDateSelected = onDateSelected,
    onProjectSelected = onProjectSelected, onClearProject = onClearProject, additionalContent = additionalContent
)

// Child rows are drawn on the lighter surface.
@Composable
private fun RowContent(isChild: Boolean, isSelected: Boolean, content: @Composable RowScope.() -> Unit) =
    RowContent(isSelected = isSelected, isLight = isChild, content = content)

// A row cell is sized by its column, as the header and the totals row are.
private data class TrialBalanceCellColumn(val column: TrialBalanceColumn) : Modifier.Element

/**
 * Returns the column itself, so Modifier.weight(col.weight) in the row picks the column-tagging
 * overload below and not RowScope's Float weight.
 */
private val TrialBalanceColumn.weight: TrialBalanceColumn get() = this

/**
 * Adds a tag element that records the column for cellColumn.
 */
private fun Modifier.weight(column: TrialBalanceColumn): Modifier = then(TrialBalanceCellColumn(column))

/**
 * Walks the chain from the outside in and keeps the first tag;
 * Modifier.weight(TurnoverDebit).padding(4.dp) yields TurnoverDebit, and an untagged modifier
 * yields Account.
 */
private fun Modifier.cellColumn(): TrialBalanceColumn =
    foldIn<TrialBalanceColumn?>(null) { found, element -> found ?: (element as? TrialBalanceCellColumn)?.column }
        ?: TrialBalanceColumn.Account

/**
 * Tree cell: indented by level, with a toggle when the account has children; clicking the name
 * opens the account's transactions.
 */
@Composable
private fun RowScope.TrialBalanceAccountCell(
    item: TrialBalanceItemResponse,
    hasChildren: Boolean,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onAccountTransactions: (TrialBalanceItemResponse) -> Unit,
    modifier: Modifier,
) = RowColumnTreeContent(
    text = item.name, level = item.level, hasChildren = hasChildren, isExpanded = isExpanded, onToggle = onToggleExpand,
    onClick = { onAccountTransactions(item) }, columnConfig = modifier.cellColumn()
)

/**
 * The cell is sized by the column read from the modifier tag.
 */
@Composable
private fun RowScope.TrialBalanceTransactionsActionIconButton(onClick: () -> Unit, modifier: Modifier) =
    RowColumnContent(columnConfig = modifier.cellColumn()) {
        // Shows a hand pointer on hover for pointer devices.
        IconButton(onClick = onClick, modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)) {
            // The description string gives the icon an accessible label.
            Icon(
                PhosphorIcons.Duotone.MagnifyingGlass,
                stringResource(TextKey.view_transactions),
                Modifier.size(20.dp),
                MaterialTheme.colorScheme.primary
            )
        }
    }

/**
 * Centred body text in a cell sized by the tagged column; used for the amount cells.
 */
@Composable
private fun RowScope.TableCellBodyText(text: String, modifier: Modifier) =
    RowColumnContent(columnConfig = modifier.cellColumn()) {
        // The text fills the cell so that centring applies across the whole column width.
        Text(text = text, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
    }

// The account's transactions over the report's dates and project.
private fun TrialBalanceItemClick(
    browseNavController: NavHostController,
    topFilters: MutableState<SourceDetailFilterState>,
    item: TrialBalanceItemResponse,
) = browseNavController.navigate(
    Routes.AccountTransactions(
        accountId = item.id,
        accountName = item.name,
        startDate = topFilters.value.startDate?.toString(),
        endDate = topFilters.value.endDate?.toString(),
        projectId = topFilters.value.projectId,
        projectName = topFilters.value.projectName,
    )
)

// The simple pickers: the selected id names the item of list.
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    label: String,
    type: DropdownType,
    placeHolder: Long,
    containerColor: Color,
    readOnly: Boolean,
    isError: Boolean,
    isSearchable: Boolean,
    list: List<SimpleListItem>,
    onClick: (Long, String, String?, Any?, Boolean) -> Unit,
) = CustomDropdownMenuBox(
    modifier = modifier, backgroundColor = containerColor, label = label, enabled = !readOnly, searchEnabled = isSearchable,
    errorMessage = if (isError) "" else null, dropdownType = type, items = list, selectedItemId = placeHolder,
    selectedItemName = list.firstOrNull { it.id == placeHolder }?.name.orEmpty(),
    onItemSelected = { id, name, displayName, item, auto -> if (id != null) onClick(id, name, displayName, item, auto) }
)

/**
 * Renames the header parameters to those of the shared header cell.
 */
@Composable
private fun RowScope.HeaderColumnContent(column: TableColumn, textAlign: TextAlign, isLastItem: Boolean = false, headerName: String? = null) =
    HeaderColumnContent(columnConfig = column, textAlign = textAlign, isLast = isLastItem, title = headerName)

// The ids travel as text here.
@Composable
private fun TrialBalanceTreeNode(
    root: TrialBalanceItemResponse,
    columns: List<TrialBalanceColumn>,
    onExpandAccount: (String) -> Unit,
    onCollapseAccounts: (String) -> Unit,
    selection: TrialBalanceSelectionState,
    onAccountTransactions: (String) -> Unit,
    expandedIds: Set<String>,
    collapsedIds: Set<String>,
) = TrialBalanceTreeNode(
    item = root, columns = columns, selection = selection,
    expandedIds = expandedIds.mapNotNull { it.toLongOrNull() }.toSet(),
    collapsedIds = collapsedIds.mapNotNull { it.toLongOrNull() }.toSet(),
    onExpandAccount = { onExpandAccount(it.toString()) },
    onCollapseAccounts = { ids -> ids.forEach { onCollapseAccounts(it.toString()) } },
    onAccountTransactions = { onAccountTransactions(it.id.toString()) },
)

/**
 * Bridges the loosely typed app bar parameters to the typed menu content: with no business value
 * nothing is drawn, and a missing sort counts as ascending account order.
 */
@Composable
private fun trialBalanceMenuContent(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    viewModel: TrialBalanceViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn?,
    topFilters: MutableState<*>,
    selection: MutableState<*>,
    scope: ColumnScope,
) {
    // The casts assume the states passed in are the view model's filters and selection states, as
    // the top bar passes them.
    @Suppress("UNCHECKED_CAST")
    with(scope) {
        // The return inside the argument list leaves this composable before any content is
        // emitted.
        TrialBalanceMenuContent(
            datePickerExpanded, businessValue ?: return, viewModel, showFilterSheet, showSort,
            currentSort ?: TrialBalanceOrderColumn.ACCOUNT_ASC, topFilters as MutableState<SourceDetailFilterState>,
            selection as MutableState<TrialBalanceSelectionState>
        )
    }
}

/**
 * Renames the popup parameters to those of the shared menu.
 */
@Composable
private fun MyPopupMenu(popup: List<PopUpMenuItem>, isPopupVisible: Boolean, onDismiss: () -> Unit) =
    MyPopupMenu(menuItems = popup, expanded = isPopupVisible, onDismiss = onDismiss)

/**
 * The filter and selection arguments arrive swapped in name and are passed on by name, so their
 * order does not matter.
 */
@Composable
private fun TrialBalanceTopFilters(
    selectionState: TrialBalanceSelectionState,
    filterState: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: TrialBalanceViewModel,
    modifier: Modifier,
) = TrialBalanceTopFilters(
    topFilters = filterState, selection = selectionState, datePickerExpanded = datePickerExpanded,
    businessValue = businessValue, viewModel = viewModel, modifier = modifier
)

/**
 * compact maps to the dropdown layout of the shared action buttons.
 */
@Composable
private fun TrialBalanceActions(
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn,
    columnCount: Int,
    onAnalyze: (TrialBalanceOrderColumn) -> Unit,
    compact: Boolean,
) = TrialBalanceActions(
    dropdownMenu = compact, showFilterSheet = showFilterSheet, showSort = showSort, currentSort = currentSort,
    columnCount = columnCount, onSortChange = onAnalyze
)

/**
 * Renames the body's arguments: the two toggle callbacks become expand and collapse, and the item
 * click becomes the account transactions handler.
 */
@Composable
private fun TrialBalanceTable(
    items: LazyPagingItems<TrialBalanceItemResponse>,
    modifier: Modifier,
    activeColumns: List<TrialBalanceColumn>,
    totals: TrialBalanceTotalsResponse,
    selectionState: TrialBalanceSelectionState,
    expandedIds: Set<Long>,
    collapsedIds: Set<Long>,
    onToggleKolExpand: (Long) -> Unit,
    onToggleMoinExpand: (Set<Long>) -> Unit,
    onItemClick: (TrialBalanceItemResponse) -> Unit,
) = TrialBalanceTable(
    modifier = modifier, report = items, columns = activeColumns, totals = totals, selection = selectionState,
    expandedIds = expandedIds, collapsedIds = collapsedIds, onExpandAccount = onToggleKolExpand,
    onCollapseAccounts = onToggleMoinExpand, onAccountTransactions = onItemClick
)
