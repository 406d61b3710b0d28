/*
 * Shows the general journal as a paged table, with date-range and project filters, column filters,
 * sorting, printing and Excel export. JournalReportViewModel holds the data and the work: the
 * paging flow, the filter state, the per-column filter configs, the print and Excel results, and
 * the debit and credit totals. The screen sends filter, sort, print and export requests back to
 * it. On first composition the date range is set to the business's financial year. After that,
 * every resume except the first reloads the pages. JournalReportScreen creates the open/closed and
 * loading flags as MutableState objects and passes those same objects down to the top bar, the
 * dropdown, the bottom sheets and the table, so any of them can open or close a sheet or menu that
 * another part draws.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.setValue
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
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.JournalReportOrderColumn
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
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.JournalReportColumn
import com.garvatia.aino.kmp.ui.model.columns.JournalReportFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.JournalReportSort
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.data.model.JournalReportItemResponse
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
import androidx.compose.runtime.collectAsState
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.data.model.PrintColumn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.paging.compose.LazyPagingItems
import kotlinx.datetime.LocalDate

/**
 * The defaults come from Koin and from the browse navigation CompositionLocal, so callers such as
 * DailyOfficeContent can pass nothing.
 */
@Composable
fun JournalReportScreen(
    viewModel: JournalReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    // Collecting the paging flow here gives one LazyPagingItems instance. The export checks, the
    // resume refresh and the table all read or refresh this same instance.
    val reportPaging = viewModel.reportPaging.collectAsLazyPagingItems()

    // Delegating to the view model's state means that any change made through updateFilters
    // recomposes this screen with the new date range and project.
    val topFilters by viewModel.filters

    // These sheet, menu and picker flags use plain remember, so they start closed again after the
    // activity is recreated.
    var showFilterSheet = remember { mutableStateOf(false) }
    var showPrintSheet = remember { mutableStateOf(false) }
    var showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }

    // Both flags use rememberSaveable, so they survive recreation. Because of that, the
    // financial-year seeding below does not overwrite a range the user already picked, and a
    // recreated screen reloads on its first resume.
    var initialized by rememberSaveable { mutableStateOf(false) }
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }

    // printType and pageType are written by the print sheet before print is requested.
    // HandlePrintState reads them, and the page type starts at A4 landscape, the same page size
    // the print sheet is given as its default.
    var printType = remember { mutableStateOf<PrintType?>(null) }
    var pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }

    // isPrintLoading holds the PrintType of the job in progress, or null when no job is running.
    // The overflow button shows as busy whenever it is non-null or the Excel flag is true.
    var isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    var isExcelLoading = rememberSaveable { mutableStateOf(false) }

    val windowSizeClass = LocalWindowSize.current
    // Widths up to and including WindowType.XL count as compact. On those widths the filters and
    // the sort and filter buttons move from above the table into a dropdown in the top bar.
    val isCompactWidth = windowSizeClass.width.isLessThanOrEqualTo(WindowType.XL)

    val mySnackBar = LocalSnackBarHostState.current
    // The warning text is resolved during composition, so the click lambdas below can use it
    // without resolving it themselves.
    val emptyListExportWarningText = stringResource(TextKey.empty_list)

    // The sort comes from the OrderColumn filter config. If the config is missing, its value is
    // null, or the stored key names no JournalReportOrderColumn entry, valueOf throws, runCatching
    // turns that into null, and the sort falls back to DATE_ASC.
    val orderColumnFilter = viewModel
        .filterConfigs[JournalReportFilter.OrderColumn] as FilterMutableItem?
    val currentSort = orderColumnFilter?.value?.value
        ?.let { key -> runCatching { JournalReportOrderColumn.valueOf(key) }.getOrNull() }
        ?: JournalReportOrderColumn.DATE_ASC

    val iconColor = MaterialTheme.colorScheme.onSurface

    // A single permission check enables or disables both overflow menu entries. The handlers below
    // do not check the permission again.
    val hasAccess =
        businessValue.accessProfile.hasPermission("reports.journal")

    val exportAndPrint = stringResource(TextKey.export_and_print)
    val exportToExcel = stringResource(TextKey.export_to_excel)

    // The remember keys rebuild this handler only when the paging instance, the snackbar host or
    // the text changes. With zero items currently presented, the handler shows a short warning
    // instead of opening the print sheet.
    val onExportAndPrintClicked = remember(reportPaging, mySnackBar, emptyListExportWarningText) {
        {
            // itemCount counts the items LazyPagingItems currently holds, so the check uses
            // whatever has been loaded so far.
            if (reportPaging.itemCount == 0)
                mySnackBar.showWarningSnackbar(
                    title = emptyListExportWarningText,
                    duration = StackedSnackbarDuration.Short
                )
            else
                showPrintSheet.value = true
        }
    }

    // The view model is also a key here because the handler calls viewModel.exportExcel directly.
    // The export result then arrives through exportExcelData, which HandleExcelState watches
    // below.
    val onExportExcelClicked = remember(
        reportPaging,
        mySnackBar,
        emptyListExportWarningText,
        viewModel
    ) {
        {
            if (reportPaging.itemCount == 0)
                mySnackBar.showWarningSnackbar(
                    title = emptyListExportWarningText,
                    duration = StackedSnackbarDuration.Short
                )
            else
                viewModel.exportExcel()
        }
    }

    // The list is rebuilt on every recomposition, so each item's enabled flag and labels follow
    // the current hasAccess value and the current strings. The order field sets print first and
    // Excel second.
    val menuItems = listOf(
        PopUpMenuItem(
            order = 1,
            id = PopUpItem.EXPORT_AND_PRINT,
            label = exportAndPrint,
            icon = PhosphorIcons.Regular.Printer,
            color = iconColor,
            iconColor = iconColor,
            enabled = hasAccess,
            action = onExportAndPrintClicked
        ),
        PopUpMenuItem(
            order = 2,
            id = PopUpItem.EXPORT_TO_EXCEL,
            label = exportToExcel,
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            color = iconColor,
            iconColor = iconColor,
            enabled = hasAccess,
            action = onExportExcelClicked
        )
    )

    // Reading printData.value during composition makes the screen recompose when a print result or
    // status arrives, which passes the new state to HandlePrintState.
    val printState = viewModel.printData.value

    // The handler receives the loading state, the print type and page size the user chose, and a
    // lambda that closes the print sheet.
    HandlePrintState(
        printState,
        isPrintLoading,
        printType.value,
        pageType.value,
    ) { showPrintSheet.value = false }

    // HandleExcelState receives the latest export state and the loading flag that drives the busy
    // indicator on the overflow button.
    HandleExcelState(
        viewModel.exportExcelData.value,
        isExcelLoading
    )

    // The effect is keyed on the financial-year dates, so it restarts when they change, but the
    // initialized guard lets only the first run write filters.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // Dates are replaced with the financial year start and end, and the project is cleared
        // with the same null id and empty name that onClearProject uses. Setting initialized
        // afterwards stops later restarts, including restarts after recreation, from resetting the
        // user's choice.
        if (!initialized) {
            viewModel.updateFilters(
                topFilters
                    .copy(
                        businessValue.financialYearStartDate,
                        businessValue.financialYearEndDate,
                        null,
                        ""
                    )
            )
            initialized = true
        }
    }

    // The first resume only arms the flag; later resumes reload the report.
    OnResume {
        // Because the flag is saveable, a screen recreated after the user has left it reloads on
        // its very first resume.
        if (shouldRefreshOnNextResume.value) {
            reportPaging.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // Filters whose type is NONE are left out, so the sheet offers only the entries that have an
    // editable field. Each entry is upcast to the shared Filter type the sheet expects.
    val filters =
        JournalReportFilter.entries
            .filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }
            .toMutableList()

    // The keys are recast to Filter so the generic sheet can look up each filter's current value.
    // applyColumnFilters casts them back when the sheet reports a change.
    val filterDefs = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap()

    // The sheet opens through showFilterSheet, which both the wide action row and the compact
    // dropdown can set.
    FilterBottomSheet(
        show = showFilterSheet,
        filterList = filters,
        filter = filterDefs,
        onFilterChange = { updated -> applyColumnFilters(viewModel, updated) }
    )

    // Every journal column is offered for printing. The two preference keys let the sheet remember
    // the selected columns and page type between uses.
    val printColumns = JournalReportColumn.entries.toMutableList()

    // onPrint sets printType and pageType before print is called. That way
    // HandlePrintState already has the chosen type and page size when the print result arrives.
    PrintBottomSheet(
        show = showPrintSheet,
        columns = printColumns,
        columnsPreferenceKey = preferencesFKeys.journalReportPrintColumns,
        pageTypePreferenceKey = preferencesFKeys.journalReportPrintPageType,
        defaultPageType = "A4_LANDSCAPE",
        isLoading = isPrintLoading.value,
        onPrint = { type, selectedPageType, columns ->
            printType.value = type
            pageType.value = selectedPageType
            viewModel.print(selectedPageType, columns)
        }
    )

    // UI
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The top bar gets the filters as a MutableState, while the content gets the unwrapped
        // value. In both cases, edits go through viewModel.updateFilters and are not written to
        // the state directly.
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            topBar = {
                DailyOfficeAppBar(
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showCompactFilters = showCompactFilters,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    topFilters = viewModel.filters,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = isPrintLoading,
                    popupMenuItems = menuItems,
                    showMenu = showMenu
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            JournalReportContent(
                isCompactWidth = isCompactWidth,
                reportPaging = reportPaging,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                currentSort = currentSort,
                filters = topFilters,
                browseNavController = browseNavController,
                innerPadding = paddingValues
            )
        }
    }
}

/**
 * Shows the journal screen with all of its default arguments.
 */
@Composable
fun DailyOfficeContent() {
    JournalReportScreen()
}

/**
 * Each callback copies the filter state from the latest composition and changes only the selected
 * fields, so picking dates keeps the project and picking a project keeps the dates. The parent
 * decides where the new state goes.
 */
@Composable
private fun JournalTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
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
            onFiltersChange(topFilters.copy(startDate = start, endDate = end))
        },
        onProjectSelected = { id, name ->
            onFiltersChange(topFilters.copy(projectId = id, projectName = name))
        },
        onClearProject = { onFiltersChange(topFilters.copy(projectId = null, projectName = "")) },
    )
}

/**
 * This wraps the generic action buttons with a single TABLE view, which is why the view-change
 * callback does nothing. dropdownMenu is true inside the compact dropdown and false in the wide
 * row above the table.
 */
@Composable
private fun JournalActionButtons(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: JournalReportOrderColumn,
    onSortChange: (JournalReportOrderColumn) -> Unit,
) {
    // The sort options are JournalReportSort entries and the current sort is upcast to
    // OrderColumn. The selection passed back is cast to JournalReportOrderColumn, so every option
    // must be one of those.
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config =
            ViewTabActionConfig(
                showFilters = showFilterSheet,
                showSortMenu = showSort,
                sortOptions = JournalReportSort.entries.toMutableList(),
                currentSort = currentSort as OrderColumn,
                currentView = ListViewType.TABLE,
                onSortChange = { onSortChange(it as JournalReportOrderColumn) },
                onViewChange = {},
                listViewTypes = mutableListOf(ListViewType.TABLE),
            ),
    )
}

/**
 * Exactly these three columns hold free text. The header uses this check to start-align them, the
 * same alignment DailyOfficeRow gives their cells, while every other header is centred.
 */
private fun JournalReportColumn.isJournalTextColumn(): Boolean {
    return when (this) {
        JournalReportColumn.Account, JournalReportColumn.Detail, JournalReportColumn.Description -> true
        else -> false
    }
}

// Column filter keys arrive untyped and are cast to JournalReportFilter before being handed to the view model.
private fun applyColumnFilters(viewModel: JournalReportViewModel, updated: Map<*, FilterMutableItem>) {
    // Every key must be a JournalReportFilter, or the cast throws. A mutable copy is passed, so
    // the view model never receives the sheet's map itself.
    viewModel.updateColumnFilters(updated.mapKeys { it.key as JournalReportFilter }.toMutableMap())
}

/**
 * This applies a print choice in the same order as the print sheet's onPrint: it records the type
 * and page size first, so they are already set when the print result arrives.
 */
private fun selectPrint(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    viewModel: JournalReportViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<PrintColumn>
) {
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, columns)
}

/**
 * Content of the compact filter menu: the top filters followed by the action buttons.
 */
@Composable
private fun ColumnScope.DailyOfficeScreenFilterMenuItems(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: JournalReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: JournalReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>
) {
    // The fixed 300 dp width keeps the date and project fields and the buttons the same size
    // inside the dropdown, whatever the window width.
    Column(modifier = Modifier.padding(12.dp).width(300.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        JournalTopFilters(
            Modifier.fillMaxWidth(),
            topFilters.value,
            datePickerExpanded,
            businessValue,
            viewModel::updateFilters
        )
        JournalActionButtons(
            true,
            showFilterSheet,
            showSort,
            currentSort,
            viewModel::updateOrderColumn
        )
    }
}

@Composable
private fun DailyOfficeScreenFilterMenuContent(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: JournalReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: JournalReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>
) {
    // The dismiss lambda is remembered without keys. That holds because showCompactFilters is the
    // same remembered state object on every recomposition.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = remember { { showCompactFilters.value = false } },
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        DailyOfficeScreenFilterMenuItems(
            datePickerExpanded = datePickerExpanded, businessValue = businessValue, viewModel = viewModel,
            showFilterSheet = showFilterSheet, showSort = showSort, currentSort = currentSort,
            topFilters = topFilters
        )
    }
}

// Header row of the daily office screen: the compact filter button and the overflow menu button.
@Composable
private fun DailyOfficeScreenHeaderRow(
    isCompactWidth: Boolean, showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>, businessValue: BusinessValue,
    viewModel: JournalReportViewModel, showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>, currentSort: JournalReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>, isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>, popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>
) {
    // Header Row
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
    ) {
        // Only compact widths get the filter button, because wide widths show the same filters in
        // a row above the table.
        if (isCompactWidth) {
            Box {
                AppBarButton(
                    onClick = { showCompactFilters.value = true },
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp
                )
                // The theme override applies only to the content inside it, so any component there
                // that reads the extraSmall shape gets 20 dp corners. The rest of the app keeps
                // its shapes.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(
                        extraSmall = RoundedCornerShape(
                            20.dp
                        )
                    )
                ) {
                    DailyOfficeScreenFilterMenuContent(
                        showCompactFilters = showCompactFilters,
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
        // The overflow button appears at every width. Its menu entries stay visible but disabled
        // when the user lacks the journal report permission.
        Box {
            AppBarButton(
                onClick = { showMenu.value = true },
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                // Busy while an Excel export or a print job is running
                isLoading = isExcelLoading.value || isPrintLoading.value != null
            )
            // Dismissing the menu only resets showMenu. Each entry runs its own action from the
            // list built in JournalReportScreen.
            MyPopupMenu(
                menuItems = popupMenuItems,
                expanded = showMenu.value,
                onDismiss = { showMenu.value = false }
            )
        }
    }
}

// Top bar of the general journal screen; its actions are drawn by DailyOfficeAppBarActions.
@Composable
private fun DailyOfficeAppBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: JournalReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: JournalReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>
) {
    // The back button pops the browse navigation stack, not the app's top-level stack.
    AppBar(
        title = stringResource(TextKey.general_journal),
        showBackButton = true,
        onBackClick = { browseNavController.navigateUp() },
        showMoreButton = true,
        moreButtons = {
            DailyOfficeScreenHeaderRow(
                isCompactWidth = isCompactWidth,
                showCompactFilters = showCompactFilters,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                currentSort = currentSort,
                topFilters = topFilters,
                isExcelLoading = isExcelLoading,
                isPrintLoading = isPrintLoading,
                popupMenuItems = popupMenuItems,
                showMenu = showMenu
            )
        }
    )
}

// Stable key of a journal row in the table.
private fun dailyOfficeItemKey(it: JournalReportItemResponse): Any = it.transactionId

/**
 * Draws one journal line as a table row. The order number is the position in the paged list plus
 * one, not a field of the item, so it follows the current sort and filters.
 */
@Composable
private fun ReorderableCollectionItemScope.DailyOfficeRow(
    browseNavController: NavHostController,
    index: Int,
    item: JournalReportItemResponse
) {
    // Each cell is tied to its header through columnConfig. The order of the calls sets the order
    // of the cells.
    RowContent {
        RowColumnTextContent(
            text = (index + 1).toString(),
            columnConfig = JournalReportColumn.Order
        )
        // A missing date is shown as "-". Otherwise the date is formatted as year-month-day.
        RowColumnTextContent(
            text = item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-",
            columnConfig = JournalReportColumn.Date
        )
        // The document number opens the document view.
        RowColumnLinkContent(
            text = item.documentNumber.toString(),
            onClick = { browseNavController.navigate(Routes.DocumentView(item.documentId)) },
            columnConfig = JournalReportColumn.DocumentNumber
        )
        RowColumnTextContent(
            text = item.account,
            textAlign = TextAlign.Start,
            columnConfig = JournalReportColumn.Account
        )
        // A detail that is empty or only whitespace is shown as "-". Account and description are
        // shown as they are.
        RowColumnTextContent(
            text = item.detail.ifBlank { "-" },
            textAlign = TextAlign.Start,
            columnConfig = JournalReportColumn.Detail
        )
        RowColumnTextContent(
            text = item.description,
            textAlign = TextAlign.Start,
            columnConfig = JournalReportColumn.Description
        )
        // Zero amounts are left empty.
        RowColumnTextContent(
            text = if (item.debtor == Decimal.ZERO) "" else item.debtor.formatCurrency(),
            columnConfig = JournalReportColumn.Debtor
        )
        // A zero amount is left empty, so each line shows only its debit or its credit. For
        // example, a debit of 1500 with a credit of zero fills only the debit cell. isLast marks
        // the final cell of the row.
        RowColumnTextContent(
            text = if (item.creditor == Decimal.ZERO) "" else item.creditor.formatCurrency(),
            columnConfig = JournalReportColumn.Creditor,
            isLast = true
        )
    }
}

// Callback helpers used by the daily office report's filter bar and action buttons.
private fun onDateRangeChanged(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate
) =
    onFiltersChange(topFilters.copy(startDate = start, endDate = end))

/**
 * The selected project's id and name are written together, so the two always describe the same
 * project. The dates are kept from topFilters.
 */
private fun onFilterSelected(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String
) =
    onFiltersChange(topFilters.copy(projectId = id, projectName = name))

/**
 * The selected column is cast back to JournalReportOrderColumn before it reaches the journal's
 * sort handler.
 */
private fun onSortColumnSelected(onSortChange: (JournalReportOrderColumn) -> Unit, column: OrderColumn) {
    onSortChange(column as JournalReportOrderColumn)
}

// The list view type is fixed here, so a selection is ignored.
private fun onViewTypeSelected(selectedViewType: ListViewType) {
}

/**
 * The journal table under the top bar: on wide windows the top filters and the filter and sort
 * buttons stand above it (compact windows open them from the top bar), and the period's debit and
 * credit totals close it.
 */
@Composable
private fun JournalReportContent(
    isCompactWidth: Boolean,
    reportPaging: LazyPagingItems<JournalReportItemResponse>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: JournalReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: JournalReportOrderColumn,
    filters: SourceDetailFilterState,
    browseNavController: NavHostController,
    innerPadding: PaddingValues,
) {
    // innerPadding from the Scaffold keeps the filters and the table below the top bar.
    Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
        // The inline filters and buttons appear only on wide windows. Compact windows reach them
        // from the top bar dropdown, so they are never shown twice.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The filters take the width left over after the action buttons.
                JournalTopFilters(Modifier.weight(1f), filters, datePickerExpanded, businessValue, viewModel::updateFilters)
                JournalActionButtons(false, showFilterSheet, showSort, currentSort, viewModel::updateOrderColumn)
            }
        }
        val columns = JournalReportColumn.entries
        // The row key uses peek, which does not trigger a page load. A placeholder that has not
        // loaded yet falls back to its index, so at index 7 the key is 7. Loaded rows use
        // transactionId, which must therefore be unique among the loaded rows. The totals in the
        // footer come from view-model state and are not summed from the rows loaded here.
        Table(
            modifier = Modifier.fillMaxWidth().weight(1f),
            list = reportPaging,
            key = { index -> reportPaging.peek(index)?.let(::dailyOfficeItemKey) ?: index },
            columns = columns.toMutableList(),
            listViewType = ListViewType.TABLE,
            onRefresh = { reportPaging.refresh() },
            onRetry = { reportPaging.retry() },
            tableHeader = {
                columns.forEach { column ->
                    HeaderColumnContent(
                        columnConfig = column,
                        textAlign = if (column.isJournalTextColumn()) TextAlign.Start else TextAlign.Center,
                        isLast = column == columns.last()
                    )
                }
            },
            tableRow = { index, item -> DailyOfficeRow(browseNavController, index, item) },
            tableFooter = {
                Text(
                    text = "${stringResource(TextKey.debit)}: ${viewModel.totalDebtor.value.formatCurrency()}    " +
                        "${stringResource(TextKey.credit)}: ${viewModel.totalCreditor.value.formatCurrency()}",
                    modifier = Modifier.padding(8.dp),
                    fontWeight = FontWeight.Bold
                )
            },
            emptyTitle = stringResource(TextKey.empty_list),
        )
    }
}
