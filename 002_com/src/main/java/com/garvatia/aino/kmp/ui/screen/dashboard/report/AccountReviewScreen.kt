/*
 * Builds the account review report screen: a paged table of accounts with turnover and balance
 * amounts, each split into debit and credit, plus a breadcrumb trail, date-range and project
 * filters, column filters, sorting, printing and Excel export. AccountReviewScreen collects the
 * view model's paging flow and reads its filter state. It also holds the UI flags for sheets,
 * menus and loading, and passes them down to AccountReviewTopBar and AccountReviewScreenContent.
 * Edits from the top filters, the filter sheet, the sort menu and the breadcrumbs all go back to
 * AccountReviewViewModel, which owns the filter and breadcrumb state; the table only reads the
 * paged items. On wide layouts the date and project filters and the sort and filter actions sit
 * above the table; on widths at or below WindowType.XL they move into a dropdown in the app bar.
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
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import androidx.compose.foundation.horizontalScroll
import androidx.compose.material3.Icon
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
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
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewColumn
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewSort
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewBreadcrumbItem
import androidx.compose.foundation.layout.width
import io.github.kormium.decimal.Decimal
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import com.garvatia.aino.kmp.ui.viewmodel.toTransactionsRoute
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import androidx.compose.foundation.layout.size
import com.garvatia.aino.kmp.ui.component.HeaderGroupContent
import kotlinx.datetime.LocalDate
import kotlin.enums.EnumEntries
import com.garvatia.aino.kmp.ui.component.RowColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu

@Composable
fun AccountReviewScreen(
    viewModel: AccountReviewViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    // The paging flow is collected here once, and the same LazyPagingItems instance is shared by
    // the table, the OnResume refresh and the empty-list checks in the menu actions.
    val reportItems = viewModel.reportPaging.collectAsLazyPagingItems()
    val filters by viewModel.filters
    val breadcrumbs by viewModel.breadcrumbs
    val snackBar = LocalSnackBarHostState.current
    val windowSize = LocalWindowSize.current
    // True at or below the XL width class; this one flag decides where the filters are drawn,
    // either inline above the table or in the app bar dropdown.
    val isCompactFilters = windowSize.width.isLessThanOrEqualTo(WindowType.XL)

    val showFilter = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    // Keyed on the compact flag, so the dropdown state is recreated closed whenever the layout
    // switches between compact and wide.
    val showMobileFilters = remember(isCompactFilters) { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val showDatePicker = remember { mutableStateOf(false) }
    // Kept with rememberSaveable so the flag survives recreation of the screen state, and the
    // financial year does not overwrite a date range the user has already picked.
    val isDateSetupDone = rememberSaveable { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // Page type of the print in progress, starting at A4 landscape to match the default given to
    // PrintBottomSheet; onPrint replaces it with the page type chosen in the sheet.
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Print type currently being generated, null when no print is running
    val isLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    // True while an Excel export is running; it is read together with the print state to show a
    // loading indicator on the more-menu button.
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    val emptyListMessage = stringResource(TextKey.empty_list)

    // Reads the stored sort from the OrderColumn filter entry as an enum name. A missing entry, or
    // a name valueOf rejects (it throws, runCatching turns that into null), falls back to
    // ACCOUNT_ASC. For example, "ACCOUNT_ASC" maps to that entry, while an unknown string also
    // ends up as ACCOUNT_ASC.
    val currentSort = viewModel.filterConfigs[AccountReviewFilter.OrderColumn]?.value?.value
        ?.let { runCatching { AccountReviewOrderColumn.valueOf(it) }.getOrNull() }
        ?: AccountReviewOrderColumn.ACCOUNT_ASC

    // Apply the financial year as the initial date range only once
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // The effect reruns whenever either financial year date changes, but once the flag is set
        // it does nothing, so later changes to those dates do not reset the filter.
        if (!isDateSetupDone.value) {
            viewModel.updateFilters(
                SourceDetailFilterState(
                    startDate = businessValue.financialYearStartDate,
                    endDate = businessValue.financialYearEndDate
                )
            )
            // Set only after updateFilters has been called, so the initial range is sent exactly
            // once while the saved state lives.
            isDateSetupDone.value = true
        }
    }

    OnResume {
        // Reloads the paged report each time the OnResume block runs, so the table matches the
        // data when the screen comes back into view.
        reportItems.refresh()
    }

    LaunchedEffect(isCompactFilters) {
        // On wide layouts the filters are drawn inline, so an open compact dropdown is closed
        // rather than left hanging in the app bar.
        if (!isCompactFilters) {
            showMobileFilters.value = false
        }
    }

    val printData = viewModel.printData.value
    // The print and export handlers watch the view model's results together with the loading
    // states. The trailing lambda hides the print sheet.
    HandlePrintState(printData, isLoading, printType.value, pageType.value) { showPrintSheet.value = false }
    HandleExcelState(viewModel.exportExcelData.value, isExcelLoading)

    // Filter entries whose type is NONE are left out of the sheet. Both the entries and the config
    // keys are widened to Filter, and changes come back through updateColumnFilters, which narrows
    // the keys to AccountReviewFilter again.
    FilterBottomSheet(
        show = showFilter,
        filterList = AccountReviewFilter.entries
            .filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }
            .toMutableList(),
        filter = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap(),
        onFilterChange = { updateColumnFilters(viewModel, it) },
    )

    // The chosen print columns and page type are stored under the account review preference keys,
    // and the sheet shows its loading state while isLoading holds a print type.
    PrintBottomSheet(
        show = showPrintSheet,
        columns = AccountReviewColumn.entries.toMutableList(),
        columnsPreferenceKey = preferencesFKeys.accountReviewPrintColumns,
        pageTypePreferenceKey = preferencesFKeys.accountReviewPrintPageType,
        defaultPageType = "A4_LANDSCAPE",
        isLoading = isLoading.value,
        onPrint = { type, selectedPageType, columns ->
            onPrint(printType, pageType, viewModel, type, selectedPageType, columns)
        }
    )

    // Both menu items require the reports.account_explorer permission. Their actions first check
    // itemCount, the number of items the paging list currently holds, and show the empty-list
    // warning instead of printing or exporting when it is zero.
    val popupItems = listOf(
        PopUpMenuItem(
            1,
            PopUpItem.EXPORT_AND_PRINT,
            stringResource(TextKey.export_and_print),
            PhosphorIcons.Regular.Printer,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            enabled = businessValue.accessProfile.hasPermission("reports.account_explorer"),
            action = {
                if (reportItems.itemCount != 0) showPrintSheet.value = true
                else snackBar.showWarningSnackbar(emptyListMessage)
            }
        ),
        PopUpMenuItem(
            2,
            PopUpItem.EXPORT_TO_EXCEL,
            stringResource(TextKey.export_to_excel),
            PhosphorIcons.Regular.MicrosoftExcelLogo,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            enabled = businessValue.accessProfile.hasPermission("reports.account_explorer"),
            action = {
                if (reportItems.itemCount != 0) viewModel.exportExcel()
                else snackBar.showWarningSnackbar(emptyListMessage)
            }
        )
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The top bar and the content both get viewModel.filters as the MutableState itself, not
        // its value, so each part reads the current filter when it draws or when a callback fires.
        Scaffold(
            topBar = {
                AccountReviewTopBar(
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactFilters,
                    showMenu = showMenu,
                    popupItems = popupItems,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = isLoading,
                    showCompactFilters = showMobileFilters,
                    datePickerExpanded = showDatePicker,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilter,
                    showSort = showSort,
                    currentSort = currentSort,
                    topFilters = viewModel.filters,
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
            content = {
                AccountReviewScreenContent(
                    isCompactWidth = isCompactFilters,
                    viewModel = viewModel,
                    report = reportItems,
                    browseNavController = browseNavController,
                    topFilters = viewModel.filters,
                    breadcrumbs = viewModel.breadcrumbs,
                    datePickerExpanded = showDatePicker,
                    businessValue = businessValue,
                    showFilterSheet = showFilter,
                    showSort = showSort,
                    currentSort = currentSort,
                    paddingValues = it
                )
            }
        )
    }
}

/**
 * Anchors the more-menu popup to its button inside a Box; the button opens the popup and shows a
 * loading state while a print or export runs.
 */
@Composable
private fun AccountReviewMoreMenu(
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isLoading: Boolean
) {
    Box {
        AppBarButton(
            onClick = { showMenu.value = true },
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
            isLoading = isLoading
        )
        MyPopupMenu(
            menuItems = popupItems,
            expanded = showMenu.value,
            onDismiss = { showMenu.value = false }
        )
    }
}

/**
 * Each callback copies the current filter state and replaces only the fields it changed, so
 * picking a project keeps the date range and picking dates keeps the project.
 */
@Composable
private fun AccountReviewTopFilters(
    topFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountReviewViewModel,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateSelected = { start, end ->
            viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end))
        },
        onProjectSelected = { id, name ->
            viewModel.updateFilters(topFilters.copy(projectId = id, projectName = name))
        },
        // Clears only the project part of the filter, keeping the date range
        onClearProject = {
            viewModel.updateFilters(topFilters.copy(projectId = null, projectName = ""))
        }
    )
}

/**
 * Scrolls horizontally so a deep breadcrumb path stays on one line instead of wrapping.
 */
@Composable
private fun AccountReviewBreadcrumbs(
    breadcrumbs: List<AccountReviewBreadcrumbItem>,
    onNavigate: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        accountReviewBreadcrumbRow(breadcrumbs, onNavigate)
    }
}

/**
 * Wraps ViewTabActionButtons for a table-only view. The sort options come from AccountReviewSort,
 * and the currently chosen sort is the one passed in as currentSort.
 */
@Composable
private fun AccountReviewActions(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn,
    onSortChange: (AccountReviewOrderColumn) -> Unit
) {
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilters = showFilterSheet,
            showSortMenu = showSort,
            sortOptions = AccountReviewSort.entries.map { it as TableSort }.toMutableList(),
            currentSort = currentSort,
            currentView = ListViewType.TABLE,
            onSortChange = remember(onSortChange) {
                { orderColumn: OrderColumn ->
                    if (orderColumn is AccountReviewOrderColumn) {
                        // The generic sort callback receives any OrderColumn; only
                        // AccountReviewOrderColumn values are forwarded and any other type is
                        // ignored. The lambda is remembered per onSortChange, so it is only
                        // rebuilt when that callback changes.
                        onSortChange(orderColumn)
                    }
                }
            },
            // The account review is shown as a table only.
            onViewChange = remember { { _: ListViewType -> } },
            listViewTypes = mutableListOf(ListViewType.TABLE)
        )
    )
}

/**
 * Picks the amount shown in an amount column. Order, Account and Transactions have their own
 * branches in the table row and never reach the else branch that calls this, so they return zero
 * here. Because the when is exhaustive over the enum, a new column must be given an entry.
 */
private fun AccountReviewItemResponse.valueFor(column: AccountReviewColumn): Decimal {
    return when (column) {
        AccountReviewColumn.Order -> Decimal.ZERO
        AccountReviewColumn.Account -> Decimal.ZERO
        AccountReviewColumn.TurnoverDebit -> turnoverDebit
        AccountReviewColumn.BalanceDebit -> balanceDebit
        AccountReviewColumn.TurnoverCredit -> turnoverCredit
        AccountReviewColumn.BalanceCredit -> balanceCredit
        AccountReviewColumn.Transactions -> Decimal.ZERO
    }
}

// Callback for the column filter sheet: the keys come back untyped and are cast to AccountReviewFilter.
private fun updateColumnFilters(viewModel: AccountReviewViewModel, updated: Map<*, FilterMutableItem>) {
    viewModel.updateColumnFilters(updated.mapKeys { it.key as AccountReviewFilter }.toMutableMap())
}

/**
 * Stores the print type and page type in screen state before asking the view model to print, so
 * HandlePrintState already sees the matching type and page when the print result arrives.
 */
private fun onPrint(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    viewModel: AccountReviewViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<PrintColumn>,
) {
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, columns)
}

/**
 * Compact dropdown body: the date and project filters stacked above the actions in a fixed 340 dp
 * column, with the actions in dropdown mode.
 */
@Composable
private fun AccountReviewMenuContent(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
) {
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(340.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        AccountReviewTopFilters(
            topFilters.value,
            datePickerExpanded,
            businessValue,
            viewModel,
        )
        // The bound reference is remembered per view model, so AccountReviewActions keeps getting
        // the same callback and its own remembered sort lambda is not rebuilt on every
        // recomposition.
        AccountReviewActions(
            true,
            showFilterSheet,
            showSort,
            currentSort,
            remember(viewModel) { viewModel::updateOrderColumn },
        )
    }
}

// Body of the account review screen drawn inside the scaffold: the filter row on wide
// layouts, the breadcrumbs and the paged table.
@Composable
private fun AccountReviewScreenContent(
    browseNavController: NavHostController,
    paddingValues: PaddingValues,
    viewModel: AccountReviewViewModel,
    report: LazyPagingItems<AccountReviewItemResponse>,
    isCompactWidth: Boolean,
    topFilters: MutableState<SourceDetailFilterState>,
    breadcrumbs: MutableState<List<AccountReviewBreadcrumbItem>>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // On compact widths these controls are in the app bar dropdown instead, so they are drawn
        // here only for wide layouts.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AccountReviewTopFilters(
                    topFilters = topFilters.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    modifier = Modifier.weight(1f)
                )

                // Inside this branch isCompactWidth is always false, so the actions are drawn
                // without dropdown mode, next to the filters, which take the remaining width
                // through weight(1f).
                AccountReviewActions(
                    dropdownMenu = isCompactWidth,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    onSortChange = viewModel::updateOrderColumn
                )
            }
        }

        // Tapping a crumb passes its index to the view model; the root crumb passes -1.
        AccountReviewBreadcrumbs(
            breadcrumbs = breadcrumbs.value,
            onNavigate = { index -> viewModel.navigateToBreadcrumb(index) }
        )

        // Clicking an account name hands the row to the view model. The transactions button
        // navigates to a route built from the row, the current top filters and the name of the
        // last breadcrumb, or null when the trail is empty.
        AccountReviewTable(
            modifier = Modifier.fillMaxSize(),
            report = report,
            onAccountClick = { item -> viewModel.openAccount(item) },
            onAccountTransactions = { item ->
                browseNavController.navigate(
                    item.toTransactionsRoute(topFilters.value, breadcrumbs.value.lastOrNull()?.name)
                )
            }
        )
    }
}

// Top-level functions of the account review screen: the breadcrumb row,
// the table's header cells and the row action button, plus small callbacks for filters,
// sorting and row keys.
private fun accountReviewListViewTypeChanged(@Suppress("UNUSED_PARAMETER") viewType: ListViewType) = Unit

private fun topFiltersDateChanged(
    viewModel: AccountReviewViewModel,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate
) {
    viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end))
}

private fun topFiltersNameChanged(
    viewModel: AccountReviewViewModel,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String
) {
    viewModel.updateFilters(
        topFilters.copy(
            projectId = id,
            projectName = name
        )
    )
}

private fun accountReviewSortChanged(
    onSortChange: (AccountReviewOrderColumn) -> Unit,
    orderColumn: OrderColumn
) {
    onSortChange(orderColumn as AccountReviewOrderColumn)
}

/**
 * Draws the root crumb, then a separator and a button for each breadcrumb. The root is enabled
 * only when breadcrumbs exist, and the last crumb is disabled as the current level. For example,
 * with crumbs A and B the root (-1) and A (0) are clickable and B (1) is not. Hover icons follow
 * the same rules.
 */
@Composable
private fun RowScope.accountReviewBreadcrumbRow(
    breadcrumbs: List<AccountReviewBreadcrumbItem>,
    onNavigate: (Int) -> Unit
) {
    TextButton(
        onClick = { onNavigate(-1) },
        enabled = breadcrumbs.isNotEmpty(),
        modifier = Modifier
            .pointerHoverIcon(if (breadcrumbs.isNotEmpty()) PointerIcon.Hand else PointerIcon.Default)
    ) {
        Text(stringResource(TextKey.account_review))
    }
    breadcrumbs.forEachIndexed { index, breadcrumb ->
        Text(
            text = " / ",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        TextButton(
            onClick = { onNavigate(index) },
            enabled = index != breadcrumbs.lastIndex,
            modifier = Modifier
                .pointerHoverIcon(
                    if (index != breadcrumbs.lastIndex) PointerIcon.Hand else PointerIcon.Default
                )
        ) {
            Text(breadcrumb.name)
        }
    }
}

/**
 * Stable key for a paged row, used by the table's key lambda so rows keep their identity when
 * pages load or reorder.
 */
private fun accountReviewRowKey(item: AccountReviewItemResponse): Any = item.getRowKey()

/**
 * Lower header row: only the four amount columns get a title, debit or credit, under the turnover
 * and balance group labels drawn by tableSecondHeader; all other columns get an empty title.
 */
@Composable
private fun RowScope.accountReviewHeaders(columns: EnumEntries<AccountReviewColumn>) {
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            columnConfig = column,
            textAlign = TextAlign.Center,
            isLast = index == columns.lastIndex,
            title = when (column as? AccountReviewColumn) {
                AccountReviewColumn.TurnoverDebit, AccountReviewColumn.BalanceDebit -> stringResource(TextKey.debit)
                AccountReviewColumn.TurnoverCredit, AccountReviewColumn.BalanceCredit -> stringResource(TextKey.credit)
                else -> ""
            }
        )
    }
}

/**
 * Magnifying-glass button that passes its row to the transactions callback; its content
 * description gives the button an accessible label.
 */
@Composable
private fun accountReviewTransactionsButton(
    item: AccountReviewItemResponse,
    onAccountTransactions: (AccountReviewItemResponse) -> Unit
) {
    IconButton(
        onClick = { onAccountTransactions(item) },
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
    ) {
        Icon(
            imageVector = PhosphorIcons.Duotone.MagnifyingGlass,
            contentDescription = stringResource(TextKey.view_transactions),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}

@Composable
private fun AccountReviewTable(
    modifier: Modifier,
    report: LazyPagingItems<AccountReviewItemResponse>,
    onAccountClick: (AccountReviewItemResponse) -> Unit,
    onAccountTransactions: (AccountReviewItemResponse) -> Unit,
) {
    // One column list drives the header cells, the row cells and the table's column configuration,
    // so they stay in the same order.
    val columns = AccountReviewColumn.entries
    // The key uses peek, which reads a loaded item without triggering a page load; a slot that is
    // not loaded yet (a null placeholder) falls back to its index. Refresh and retry go straight
    // to the paging items.
    Table(
        modifier = modifier,
        list = report,
        key = { index -> report.peek(index)?.let(::accountReviewRowKey) ?: index },
        columns = columns.toMutableList(),
        listViewType = ListViewType.TABLE,
        onRefresh = { report.refresh() },
        onRetry = { report.retry() },
        // Turnover and balance each group a debit and a credit column under one label, above the
        // columns' own header; transactions closes the row with an empty label.
        tableSecondHeader = {
            HeaderColumnContent(AccountReviewColumn.Order, title = "#")
            HeaderColumnContent(AccountReviewColumn.Account)
            HeaderGroupContent(
                title = stringResource(TextKey.turnover),
                columns = listOf(AccountReviewColumn.TurnoverDebit, AccountReviewColumn.TurnoverCredit)
            )
            HeaderGroupContent(
                title = stringResource(TextKey.balance),
                columns = listOf(AccountReviewColumn.BalanceDebit, AccountReviewColumn.BalanceCredit)
            )
            HeaderColumnContent(AccountReviewColumn.Transactions, isLast = true, title = "")
        },
        tableHeader = { accountReviewHeaders(columns) },
        emptyTitle = stringResource(TextKey.empty_list),
        tableRow = { index, item ->
        // One cell per column of the row
        RowContent {
            // The last column is marked so the cell can draw its closing edge differently; for
            // this enum that is Transactions.
            columns.forEachIndexed { columnIndex, column ->
                val isLast = columnIndex == columns.lastIndex
                when (column) {
                    AccountReviewColumn.Order -> {
                        // Shows the one-based position in the paged list, so the item at index 0
                        // shows 1 and index 9 shows 10.
                        RowColumnTextContent(
                            text = (index + 1).toString(),
                            column = column,
                            textAlign = TextAlign.Center
                        )
                    }

                    AccountReviewColumn.Account -> {
                        // Detail rows show plain text, other rows link to the account
                        if (item.isDetail) {
                            RowColumnTextContent(
                                text = item.name,
                                column = column,
                                textAlign = TextAlign.Start
                            )
                        } else {
                            RowColumnLinkContent(
                                text = item.name,
                                column = column,
                                onClick = remember(onAccountClick, item) { { onAccountClick(item) } },
                                textAlign = TextAlign.Start
                            )
                        }
                    }

                    // The cell is always drawn to keep the column aligned, but detail rows leave
                    // it empty and get no transactions button.
                    AccountReviewColumn.Transactions -> {
                        RowColumnContent(
                            columnConfig = column,
                            isLast = isLast
                        ) {
                            if (!item.isDetail) {
                                accountReviewTransactionsButton(item, onAccountTransactions)
                            }
                        }
                    }

                    else -> {
                        // The remaining columns are the four debit and credit amounts, formatted
                        // as currency from valueFor.
                        RowColumnTextContent(
                            text = item.valueFor(column).formatCurrency(),
                            column = column,
                            isLast = isLast,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    })
}

// Trailing app bar actions: on compact widths the filters move into a dropdown next to the more menu.
@Composable
private fun AccountReviewTrailingActions(
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
) {
    // On compact widths the filter button and its dropdown come before the more menu; on wide
    // layouts only the more menu is shown, because the filters sit above the table.
    if (isCompactWidth) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    onClick = { showCompactFilters.value = true },
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                )
                // Holds the same filters and actions as the wide layout; it opens from the sliders
                // button and closes when dismissed.
                IosDropdownMenu(
                    expanded = showCompactFilters.value,
                    onDismissRequest = { showCompactFilters.value = false },
                    containerColor = MaterialTheme.colorScheme.surface,
                ) {
                    AccountReviewMenuContent(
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
            // The button shows a loading state while an Excel export runs or any print type is
            // set.
            AccountReviewMoreMenu(
                showMenu = showMenu,
                popupItems = popupItems,
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
            )
        }
    } else {
        AccountReviewMoreMenu(
            showMenu = showMenu,
            popupItems = popupItems,
            isLoading = isExcelLoading.value || isPrintLoading.value != null,
        )
    }
}

/**
 * App bar with the screen title and a back button that pops the browse navigation stack; its
 * trailing slot holds the compact filters and the more menu.
 */
@Composable
private fun AccountReviewTopBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
) {
    AppBar(
        title = stringResource(TextKey.account_review),
        onBackClick = { browseNavController.navigateUp() },
        showBackButton = true,
        showMoreButton = true,
    ) {
        AccountReviewTrailingActions(
            isCompactWidth = isCompactWidth,
            showMenu = showMenu,
            popupItems = popupItems,
            isExcelLoading = isExcelLoading,
            isPrintLoading = isPrintLoading,
            showCompactFilters = showCompactFilters,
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
