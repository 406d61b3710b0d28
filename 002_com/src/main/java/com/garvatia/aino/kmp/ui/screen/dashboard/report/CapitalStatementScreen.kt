/*
 * Shows a paged capital statement report as a table, with date range and source filters, column
 * filters, sorting, printing and Excel export. The view model owns the paged rows, the filter
 * state, the column filter configs and the sort. The screen keeps only UI flags in remembered
 * state and passes them to the app bar and the content. On wide layouts the top filters and the
 * action buttons sit above the table; on compact widths they move into a dropdown in the app bar.
 * The top filters are reset to the financial year once, and each resume after the first refreshes
 * the paged data.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportColumn
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.data.model.CapitalStatementReportItemResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.data.model.OrderColumn
import kotlinx.datetime.LocalDate
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportSort

/**
 * Owns all screen-level flags and passes them down. The view model, business values and preference
 * keys come from Koin by default, and the navigation controller comes from the composition local.
 */
@Composable
fun CapitalStatementScreen(
    viewModel: CapitalStatementReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    // This single LazyPagingItems instance is shared by the empty-list checks in the menu actions,
    // the refresh on resume and the table, so all three see the same snapshot.
    val report = viewModel.reportPaging.collectAsLazyPagingItems()

    // Delegating to viewModel.filters subscribes this composition to it, so the date range and
    // source are read fresh on each recomposition.
    val topFilters by viewModel.filters
    // These plain remember flags reset whenever the screen leaves composition, so sheets, menus
    // and the date picker reopen closed.
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // Saveable, so the financial-year reset and the skipped first resume happen once per saved
    // screen state, not again after recreation.
    val initialized = rememberSaveable { mutableStateOf(false) }
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    // The print type and page chosen in the print sheet are kept here so HandlePrintState can pair
    // them with the result that arrives later in viewModel.printData.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf<PageType>(PageType.A4_LANDSCAPE) }
    // Holds the print type currently running, or null when idle; the menu button shows busy while
    // it is non-null.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }

    val windowSize = LocalWindowSize.current
    // True for every width up to and including XL, which moves the filters and action buttons from
    // above the table into the app bar dropdown.
    val isCompactWidth = windowSize.width.isLessThanOrEqualTo(WindowType.XL)
    val mySnackBar = LocalSnackBarHostState.current
    // Resolved during composition because the menu actions run later as plain lambdas, where the
    // composable stringResource cannot be called.
    val emptyListExportWarning = stringResource(TextKey.empty_list)

    // The stored order-column filter value is parsed as an enum name; a missing value or an
    // unknown name such as "XYZ" makes valueOf throw, runCatching turns that into null, and the
    // sort falls back to DATE_ASC.
    val currentSort = viewModel.filterConfigs[CapitalStatementReportFilter.OrderColumn]
        ?.value
        ?.value
        ?.let { runCatching { CapitalStatementReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: CapitalStatementReportOrderColumn.DATE_ASC

    // Rebuilt on every composition. Both items are enabled only with the
    // "reports.capital_statement" permission, and both refuse to act on an empty list.
    val mainPopupMenuItems = listOf(
        PopUpMenuItem(
            order = 1,
            id = PopUpItem.EXPORT_AND_PRINT,
            label = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconColor = MaterialTheme.colorScheme.onSurface,
            color = MaterialTheme.colorScheme.onSurface,
            enabled = businessValue.accessProfile.hasPermission("reports.capital_statement"),
            action = {
                if (report.itemCount == 0) {
                    // itemCount counts the rows in the current paging snapshot, so with 0 rows
                    // only a short warning is shown and the print sheet stays closed.
                    mySnackBar.showWarningSnackbar(emptyListExportWarning, duration = StackedSnackbarDuration.Short)
                } else showPrintSheet.value = true
            }
        ),
        PopUpMenuItem(
            order = 2,
            id = PopUpItem.EXPORT_TO_EXCEL,
            label = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconColor = MaterialTheme.colorScheme.onSurface,
            color = MaterialTheme.colorScheme.onSurface,
            enabled = businessValue.accessProfile.hasPermission("reports.capital_statement"),
            action = {
                if (report.itemCount == 0) {
                    // Starts the export; the result comes back through viewModel.exportExcelData,
                    // which HandleExcelState watches below.
                    mySnackBar.showWarningSnackbar(emptyListExportWarning, duration = StackedSnackbarDuration.Short)
                } else viewModel.exportExcel()
            }
        )
    )

    // Receives the latest print result with the loading flag it drives and the chosen type and
    // page; when it calls the trailing lambda, the print sheet is hidden.
    HandlePrintState(
        viewModel.printData.value,
        isPrintLoading,
        printType.value,
        pageType.value
    ) {
        showPrintSheet.value = false
    }

    // Same pattern for Excel: the export result together with the loading flag that makes the menu
    // button busy.
    HandleExcelState(viewModel.exportExcelData.value, isExcelLoading)

    // Resets the top filters to the current financial year on the first composition
    LaunchedEffect(
        businessValue.financialYearStartDate,
        businessValue.financialYearEndDate
    ) {
        // The effect restarts when either financial-year date changes, but the saved initialized
        // flag keeps this reset to a single run.
        if (!initialized.value) {
            // Positional copy: the first four properties of the filter state get the
            // financial-year start and end, null and an empty string.
            val resetFilters = topFilters.copy(
                businessValue.financialYearStartDate,
                businessValue.financialYearEndDate,
                null,
                ""
            )
            // The filters are pushed to the view model before the flag is set, so an interrupted
            // effect runs the reset again on its next start.
            viewModel.updateFilters(resetFilters)
            initialized.value = true
        }
    }

    // Skips the first resume and refreshes the report on every later one
    OnResume {
        // The flag starts false, so the first resume only arms it and does not ask for a second
        // load next to the initial one; every later resume refreshes the paged rows.
        if (shouldRefreshOnNextResume.value) {
            report.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // --- BOTTOM SHEETS ---
    FilterBottomSheet(
        showFilterSheet,
        CapitalStatementReportFilter.entries
            .filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }
            .toMutableList(),
        viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap()
    ) { updated ->
        viewModel.updateColumnFilters(updated.mapKeys { it.key as CapitalStatementReportFilter })
    }

    // Offers every report column, with preference keys for the remembered column selection and
    // page type, and "A4_LANDSCAPE" as the default page.
    PrintBottomSheet(
        showPrintSheet,
        CapitalStatementReportColumn.entries.toMutableList(),
        preferencesFKeys.capitalStatementReportPrintColumns,
        preferencesFKeys.capitalStatementReportPrintPageType,
        "A4_LANDSCAPE",
        isLoading = isPrintLoading.value
    ) { type, selectedPage, columns ->
        pageType.value = selectedPage
        // The page and type are stored before print is requested, so HandlePrintState already
        // holds them when the result arrives.
        printType.value = type
        viewModel.print(selectedPage, columns)
    }
    // Full-size surface column with the screen's portrait end and top padding, hosting the
    // scaffold.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The filter state object itself (viewModel.filters), not its current value, goes to the
        // app bar and the content, so each reads the latest value when it composes.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            topBar = {
                capitalStatementAppBar(
                    browseNavController, isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel,
                    showFilterSheet, showSort, currentSort, viewModel.filters, isExcelLoading, isPrintLoading,
                    mainPopupMenuItems, showMenu,
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
            content = { paddingValues ->
                CapitalStatementScreenContent(
                    isCompactWidth = isCompactWidth,
                    report = report,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    topFilters = viewModel.filters,
                    browseNavController = browseNavController,
                    paddingValues = paddingValues
                )
            }
        )
    }
}

/**
 * Title, a back button that navigates up the browse controller, a more button, and the actions
 * built by capitalStatementAppBarActions.
 */
@Composable
private fun capitalStatementAppBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: CapitalStatementReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: CapitalStatementReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    // The back lambda is remembered per controller, so AppBar gets the same instance across
    // recompositions.
    AppBar(
        title = stringResource(TextKey.statement_of_capital),
        showBackButton = true,
        onBackClick = remember(browseNavController) { { browseNavController.navigateUp() } },
        showMoreButton = true,
        moreButtons = {
            capitalStatementAppBarActions(
                isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, currentSort, topFilters, isExcelLoading, isPrintLoading, popupMenuItems, showMenu,
            )
        },
    )
}

// Table rows are keyed by their transaction.
private fun capitalStatementItemKey(item: CapitalStatementReportItemResponse): Any = item.transactionId

/**
 * Renders one table row whose cells follow the report columns. The Order cell is the one-based
 * position: index 0 shows "1".
 */
@Composable
private fun ReorderableCollectionItemScope.capitalStatementRow(
    browseNavController: NavHostController,
    index: Int,
    item: CapitalStatementReportItemResponse,
) {
    // RowContent lays out the cells. Each cell takes its width and style from the columnConfig
    // passed to it.
    RowContent {
        RowColumnTextContent(
            text = (index + 1).toString(),
            columnConfig = CapitalStatementReportColumn.Order,
        )
        // A missing date shows "-". Otherwise the date is formatted with the YYYY_MM_DD pattern.
        RowColumnTextContent(
            text = item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-",
            columnConfig = CapitalStatementReportColumn.Date,
        )
        // Accounting code padded to six digits, followed by the person
        RowColumnLinkContent(
            text = item.accountingCode.toString().padStart(6, '0') + " - " + item.person,
            onClick = remember(browseNavController, item) {
                { browseNavController.navigate(Routes.ContactView(item.contactId)) }
            },
            columnConfig = CapitalStatementReportColumn.Person,
        )
        // The description is shown unchanged.
        RowColumnTextContent(
            text = item.description,
            columnConfig = CapitalStatementReportColumn.Description,
        )
        // Negative amounts use the error color, and zero or positive ones use onSurface; for
        // example, -150 is shown in error color. isLast marks the final cell, matching the header.
        RowColumnTextContent(
            text = item.amount.formatCurrency(),
            color = if (item.amount < Decimal.ZERO) {
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            columnConfig = CapitalStatementReportColumn.Amount,
            isLast = true,
        )
    }
}

/**
 * Lays out the scaffold body: the top filters and action buttons on wide layouts, then the table
 * filling the rest, with 10dp between them.
 */
@Composable
private fun CapitalStatementScreenContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<CapitalStatementReportItemResponse>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: CapitalStatementReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: CapitalStatementReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    browseNavController: NavHostController,
    paddingValues: PaddingValues
) {
    Column(
        Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Wide layouts show the filters and the action buttons above the table
        if (!isCompactWidth) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The method reference is remembered per view model, so onFiltersChange stays
                // stable and the remember keys inside CapitalStatementTopFilters change only when
                // the filters do.
                val updateFilters = remember(viewModel) { viewModel::updateFilters }
                CapitalStatementTopFilters(
                    modifier = Modifier.weight(1f),
                    topFilters = topFilters.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onFiltersChange = updateFilters
                )
                // Same stable-reference approach for sorting. dropdownMenu is false here, so the
                // buttons show inline next to the filters.
                val updateSort = remember(viewModel) { viewModel::updateOrderColumn }
                CapitalStatementActionButtons(
                    dropdownMenu = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    onSortChange = updateSort
                )
            }
        }
        // peek reads a loaded row without triggering a page load and keys it by transaction id; an
        // unloaded placeholder falls back to its index, so the row at index 7 is keyed 7.
        Table(
            modifier = Modifier.fillMaxSize(),
            list = report,
            key = remember(report) { { index: Int -> report.peek(index)?.let(::capitalStatementItemKey) ?: index } },
            columns = CapitalStatementReportColumn.entries.toMutableList(),
            listViewType = ListViewType.TABLE,
            onRetry = remember(report) { report::retry },
            onRefresh = remember(report) { report::refresh },
            tableHeader = {
                CapitalStatementReportColumn.entries.forEach {
                    // The header cells use the same columns as the rows, and Amount is flagged as
                    // last, as in capitalStatementRow.
                    HeaderColumnContent(columnConfig = it, isLast = it == CapitalStatementReportColumn.Amount)
                }
            },
            tableRow = { index, item -> capitalStatementRow(browseNavController, index, item) },
            emptyTitle = stringResource(TextKey.empty_list)
        )
    }
}

// Replaces only the date range of the top filters, keeping the selected source.
private fun onTopFiltersDateRangeChange(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    // Positional copy: start and end fill the first two properties of the state.
    onFiltersChange(topFilters.copy(start, end))
}

// Replaces only the selected source of the top filters, keeping the date range.
private fun onTopFiltersSourceChange(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String,
) {
    onFiltersChange(topFilters.copy(projectId = id, projectName = name))
}

/**
 * Narrows the generic sort value. Any OrderColumn that is not a CapitalStatementReportOrderColumn
 * makes the cast throw ClassCastException.
 */
private fun onActionButtonsSortChange(
    onSortChange: (CapitalStatementReportOrderColumn) -> Unit,
    it: OrderColumn,
) {
    onSortChange(it as CapitalStatementReportOrderColumn)
}

// The list view type cannot be changed on this report.
private fun onActionButtonsListViewTypeChange(it: ListViewType) {
}

// Reads the current top filter state held by the screen.
private fun capitalStatementScreenTopFilters(topFilters: MutableState<SourceDetailFilterState>): SourceDetailFilterState = topFilters.value

/**
 * Shows the report screen with every dependency taken from its default.
 */
@Composable
fun CapitalStatementContent() {
    CapitalStatementScreen()
}

/**
 * Turns the current filter state into the inputs of DateRangeProjectFilters. Each callback copies
 * the state it captured and changes only its own fields, so picking a source keeps the dates and
 * picking dates keeps the source.
 */
@androidx.compose.runtime.Composable
private fun CapitalStatementTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit
) {
    val calendarType = businessValue.calendarType
    val startDate = topFilters.startDate
    val endDate = topFilters.endDate
    val projectId = topFilters.projectId
    val projectName = topFilters.projectName
    // Keyed on topFilters as well, so a new lambda is built when the filters change and never
    // copies an older state over a newer one.
    val onDateRangeChange = remember(onFiltersChange, topFilters) {
        { start: LocalDate, end: LocalDate -> onFiltersChange(
            topFilters.copy(startDate = start, endDate = end)
        )
        }
    }
    val onProjectChange = remember(onFiltersChange, topFilters) {
        { id: Long, name: String -> onFiltersChange(
            topFilters.copy(projectId = id, projectName = name)
        )
        }
    }
    // Clearing sets the source id to null and the name to an empty string, the same values the
    // financial-year reset uses.
    val onProjectClear = remember(onFiltersChange, topFilters) {
        { onFiltersChange(
            topFilters.copy(projectId = null, projectName = "")
        )
        }
    }
    DateRangeProjectFilters(modifier, datePickerExpanded, 
        calendarType = calendarType, startDate = startDate, endDate = endDate, 
        projectId = projectId, projectName = projectName, onDateSelected = onDateRangeChange, 
        onProjectSelected = onProjectChange, onClearProject = onProjectClear)
}

/**
 * Builds the sort and filter buttons. dropdownMenu is true inside the compact app bar dropdown and
 * false inline above the table.
 */
@androidx.compose.runtime.Composable
private fun CapitalStatementActionButtons(dropdownMenu: Boolean, showFilterSheet: MutableState<Boolean>, 
    showSort: MutableState<Boolean>, currentSort: CapitalStatementReportOrderColumn, onSortChange: (CapitalStatementReportOrderColumn) -> Unit) {
    val list = CapitalStatementReportSort.entries.toMutableList()
    // The current sort is passed as the generic OrderColumn that ViewTabActionConfig takes;
    // onSortSelected casts it back on selection.
    val column = currentSort as OrderColumn
    val type = ListViewType.TABLE
    val onSortSelected = remember(onSortChange) { { it: com.garvatia.aino.data.model.OrderColumn -> 
        onSortChange(it as CapitalStatementReportOrderColumn) }
    }
    // Choosing a view type does nothing, since TABLE is the only type offered in tableTypes.
    val onTypeSelected = remember { { it: ListViewType ->  } }
    val tableTypes = mutableListOf(ListViewType.TABLE)
    ViewTabActionButtons(dropdownMenu, config = ViewTabActionConfig(showFilterSheet, showSort, list, column, type, onSortSelected, onTypeSelected, tableTypes))
}

/**
 * The top bar's end buttons: on compact widths a filter button that opens the top filters and the
 * filter and sort buttons in a dropdown, then the menu button, busy while an export or a print runs.
 */
@Composable
private fun capitalStatementAppBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: CapitalStatementReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: CapitalStatementReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The compact filter button opens a dropdown holding the same top filters and action
        // buttons that wide layouts show above the table.
        if (isCompactWidth) {
            Box {
                AppBarButton(
                    onClick = { showCompactFilters.value = true },
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp
                )
                // Inside this dropdown the theme's extraSmall shape becomes a 20dp rounded corner,
                // for any content that reads that shape slot.
                MaterialTheme(shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(20.dp))) {
                    IosDropdownMenu(
                        expanded = showCompactFilters.value,
                        onDismissRequest = { showCompactFilters.value = false },
                        containerColor = MaterialTheme.colorScheme.surface
                    ) {
                        Column(
                            modifier = Modifier.padding(12.dp).width(300.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // The view model method is passed straight here, so a new reference is
                            // made on each recomposition, unlike the remembered one in the wide
                            // layout.
                            CapitalStatementTopFilters(
                                Modifier.fillMaxWidth(),
                                topFilters.value,
                                datePickerExpanded,
                                businessValue,
                                viewModel::updateFilters
                            )
                            CapitalStatementActionButtons(true, showFilterSheet, showSort, currentSort, viewModel::updateOrderColumn)
                        }
                    }
                }
            }
        }
        Box {
            // Busy while the Excel export runs or any print type is running.
            AppBarButton(
                onClick = { showMenu.value = true },
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = isExcelLoading.value || isPrintLoading.value != null
            )
            // Shows the export and print items built in CapitalStatementScreen; dismissing it
            // clears showMenu.
            MyPopupMenu(menuItems = popupMenuItems, expanded = showMenu.value, onDismiss = { showMenu.value = false })
        }
    }
}
