/*
 * Shows the debtors and creditors report as a paged table of contacts with debit, credit and
 * balance columns, a totals row, top filters, a filter sheet, sorting, printing and Excel export.
 * The main composable collects the view model's paging flow, keeps the sheet, menu and loading
 * flags in remembered state, and hands the same state holders to both the top bar and the list, so
 * the compact dropdown and the wide filter row edit the same view-model states. Two steps depend
 * on order: a launched effect writes the financial-year range into the filters only once per saved
 * screen state, and the first resume only arms a flag, so the report is refreshed only on later
 * resumes. Many of the private functions further down only rename parameters. Each forwards to a
 * shared component or view-model call of the same name, and Kotlin picks the target by the
 * argument names used.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DebtorCreditorReportOrderColumn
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
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportColumn
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.kmp.ui.component.RowColumnIconContent
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.text.font.FontWeight
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportSort
import androidx.compose.foundation.layout.width
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import androidx.compose.foundation.layout.Box
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.data.model.DebtorCreditorReportItemResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.kmp.ui.component.Table
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.component.Spinner
import kotlin.enums.EnumEntries

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.TableSort
/**
 * Wires the report screen together. The view model and business settings come from Koin, and the
 * browse navigation controller comes from its CompositionLocal. The print and Excel results are
 * watched here, and the same state holders reach both the app bar and the table.
 */
@Composable
fun DebtorCreditorReportScreen(
    viewModel: DebtorCreditorReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // The single LazyPagingItems snapshot used everywhere below. The menu items check its
    // itemCount, the resume handler calls refresh on it, and the table renders it. Before the
    // first page has loaded, itemCount is 0.
    val report = viewModel.reportPaging.collectAsLazyPagingItems()

    // Passed on as the view model's MutableState holder, not its value, so children can read the
    // current filters and write replacements.
    val topFilters = viewModel.filters
    // Also passed as the holder. The selector reads .value and changes go through
    // updateDisplayType.
    val displayType = viewModel.displayType

    // These flags use plain remember, so sheets, menus and the date picker start closed again
    // whenever this composition is recreated. The flags that must survive recreation below use
    // rememberSaveable.
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val showDatePickerDialog = remember { mutableStateOf(false) }
    // Saveable so that restoring the screen does not run the financial-year reset again over dates
    // the user has already picked.
    val initializedFinancialYearFilters = rememberSaveable { mutableStateOf(false) }
    // Saveable so that a restored screen treats its next resume as a return and reloads the
    // report, instead of arming the flag a second time.
    val shouldRefreshOnResume = rememberSaveable { mutableStateOf(false) }
    // Records the print type chosen in the print sheet, so HandlePrintState knows what to do once
    // the print data arrives.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // Holds the last page type chosen in the print sheet. It starts at A4_LANDSCAPE, the same
    // value PrintBottomSheet receives as its default string.
    val pageType = remember { mutableStateOf<PageType>(PageType.A4_LANDSCAPE) }
    // Non-null while a print of that type is in progress and null when idle. The menu button shows
    // a loader whenever it is non-null.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    // True while an Excel export is running. HandleExcelState gets the holder, and the menu button
    // reads it to show its loader.
    val isExportExcelLoading = rememberSaveable { mutableStateOf(false) }
    val windowSize = LocalWindowSize.current
    // The toolbar is compact at widths up to and including XL. There the filters and action
    // buttons move into a dropdown behind a slider button. On wider windows they sit in a row
    // above the table.
    val shouldUseCompactToolbar = windowSize.width.isLessThanOrEqualTo(WindowType.XL)
    val snackBar = LocalSnackBarHostState.current

    // Resolved during composition so that the click handlers below, which run outside composition,
    // only use plain strings. The same applies to the totals label.
    val printEmptyMessage = stringResource(TextKey.empty_list)
    val totalTxt = stringResource(TextKey.total)

    // Falls back to sorting by code when the stored order column is missing or unknown
    val currentSort = viewModel.filterConfigs[DebtorCreditorReportFilter.OrderColumn]?.value?.value
        ?.let { runCatching { DebtorCreditorReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: DebtorCreditorReportOrderColumn.CODE_ASC

    // The two overflow-menu entries. Both are enabled only with the "reports.debtors_creditors"
    // permission, and both refuse to run while no report rows are loaded. Printing opens the print
    // sheet, while Excel export starts at once.
    val popupMenuItems = listOf(
        PopUpMenuItem(
            id = 1,
            value = PopUpItem.EXPORT_AND_PRINT,
            text = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            canRun = businessValue.accessProfile.hasPermission("reports.debtors_creditors"),
            onClick = {
                if (report.itemCount == 0) {
                    // With no loaded rows, a short warning appears instead of an empty print
                    // sheet. This also happens while the first page is still loading, since
                    // itemCount is 0 then.
                    snackBar.showWarningSnackbar(
                        printEmptyMessage,
                        duration = StackedSnackbarDuration.Short,
                    )
                } else {
                    // Only opens the sheet. Printing itself starts when the sheet calls back with
                    // a print type, page type and columns.
                    showPrintSheet.value = true
                }
            },
        ),
        PopUpMenuItem(
            id = 2,
            value = PopUpItem.EXPORT_TO_EXCEL,
            text = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            canRun = businessValue.accessProfile.hasPermission("reports.debtors_creditors"),
            onClick = {
                if (report.itemCount == 0) {
                    // Same empty-list guard as printing, so no export request is sent for an empty
                    // report.
                    snackBar.showWarningSnackbar(
                        printEmptyMessage,
                        duration = StackedSnackbarDuration.Short,
                    )
                } else {
                    // Starts the export in the view model. The result comes back through
                    // exportExcelData, which HandleExcelState handles together with the loading
                    // flag.
                    viewModel.exportExcel()
                }
            },
        ),
    )

    // Watches the view model's print data along with the loading holder, the chosen print type and
    // the page type. The trailing lambda closes the print sheet when HandlePrintState invokes it.
    HandlePrintState(viewModel.printData.value, isPrintLoading, printType.value, pageType.value) {
        showPrintSheet.value = false
    }

    // Handles the export result. The loading holder is handed over so the menu button's spinner
    // follows the export state.
    HandleExcelState(viewModel.exportExcelData.value, isExportExcelLoading)

    // Applies the financial year range to the filters only once per saved screen state
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // The effect is keyed on the financial-year bounds, so it runs again if they change. Once
        // the saved flag is true, the new bounds are not written into the filters.
        if (!initializedFinancialYearFilters.value) {
            // Rebuilds the top filters from the financial-year start and end dates. The two
            // remaining fields get a null and an empty string, the same cleared values that
            // onClearProject uses for the project.
            viewModel.updateFilters(
                topFilters.value.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                )
            )
            // Set only after the update has been requested, so any later run of this effect skips
            // the reset.
            initializedFinancialYearFilters.value = true
        }
    }

    // The first resume only arms the flag; later resumes reload the report
    OnResume {
        // For example, after opening a contact from a code link and navigating back, the screen
        // resumes with the flag already true, so the report reloads.
        if (shouldRefreshOnResume.value) {
            report.refresh()
        } else {
            // The first resume comes right after the screen is entered, while the initial page
            // load is already running. It only arms the flag so the report is not loaded twice.
            shouldRefreshOnResume.value = true
        }
    }

    // The filter sheet offers only report filters whose filterType is not NONE, widened to Filter.
    // It also gets the current configurations re-keyed to Filter. The map-keyed updateFilters
    // extension below casts those keys back.
    FilterBottomSheet(
        showFilterSheet,
        DebtorCreditorReportFilter.entries
            .filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }
            .toMutableList(),
        viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap(),
    ) {
        viewModel.updateFilters(it)
    }

    // The print sheet offers every report column. It stores the chosen columns and page type under
    // the two preference keys, with "A4_LANDSCAPE" as the default page type. The isPrintLoading
    // argument name selects this file's wrapper.
    PrintBottomSheet(
        showPrintSheet,
        DebtorCreditorReportColumn.entries.toMutableList(),
        preferencesFKeys.debtorCreditorReportPrintColumns,
        preferencesFKeys.debtorCreditorReportPrintPageType,
        "A4_LANDSCAPE",
        isPrintLoading = isPrintLoading.value,
    ) { type, selectedPageType, selectedFields ->
        printType.value = type
        // Stored before printing starts, so the page type is already in place when
        // HandlePrintState receives the print data.
        pageType.value = selectedPageType
        // Goes through the extension that swaps the arguments into the view model's
        // print(pageType, columns) order.
        viewModel.print(selectedFields, selectedPageType)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Scaffold's padding values go to the list so the table starts below the top bar. Both
        // slots share the same flags, so a sheet opened from either place is the same sheet.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                DebtorCreditorReportTopBar(
                    navController = browseNavController,
                    isCompactWidth = shouldUseCompactToolbar,
                    showCompactFilters = showCompactFilters,
                    datePickerExpanded = showDatePickerDialog,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    topFilters = topFilters,
                    displayType = displayType,
                    isExcelLoading = isExportExcelLoading,
                    isPrintLoading = isPrintLoading,
                    menuItems = popupMenuItems,
                    showMenu = showMenu,
                )
            },
            content = { paddingValues ->
                DebtorCreditorReportList(
                    paddingValues = paddingValues,
                    isCompactWidth = shouldUseCompactToolbar,
                    report = report,
                    datePickerExpanded = showDatePickerDialog,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    topFilters = topFilters.value,
                    displayType = displayType.value,
                    navController = browseNavController,
                    totalLabel = totalTxt,
                )
            }
        )
    }
}

/**
 * Draws a yes/no flag cell. True shows a bold check on an olive-green container, and false shows
 * an X on a rosewood container. The named arguments select this file's icon-cell wrapper.
 */
@Composable
private fun RowScope.DebtorCreditorBooleanCell(
    value: Boolean,
    column: DebtorCreditorReportColumn
) {
    val icon = if (value) PhosphorIcons.Bold.Check else PhosphorIcons.Regular.X
    RowColumnIconContent(
        icon = icon,
        iconColor = if (value) LocalColorScheme.current.onOliveGreenContainer else LocalColorScheme.current.onRosewoodContainer,
        backgroundColor = if (value) LocalColorScheme.current.oliveGreenContainer else LocalColorScheme.current.rosewoodContainer,
        column = column
    )
}

/**
 * Binds the shared date-range and project picker to the report's SourceDetailFilterState. Each
 * callback copies the current state and sends the whole result to onFiltersChange. The remembered
 * lambdas are keyed on topFilters so that they always copy the latest state. If they were not,
 * picking a date after picking a project would copy an older state and drop the project.
 */
@Composable
private fun DebtorCreditorTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    displayType: DebtorCreditorReportDisplayType,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    onDisplayTypeChange: (DebtorCreditorReportDisplayType) -> Unit
) {
    // The display-type selector is appended to the picker as additional content, so it sits beside
    // the date and project controls.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calender = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateSelected = remember(onFiltersChange, topFilters) {
            { startDate: LocalDate, endDate: LocalDate ->
                onFiltersChange(
                    topFilters.copy(
                        startDate = startDate,
                        endDate = endDate
                    )
                )
            }
        },
        onProjectSelected = remember(onFiltersChange, topFilters) {
            { projectId: Long, projectName: String ->
                onFiltersChange(
                    topFilters.copy(
                        projectId = projectId,
                        projectName = projectName
                    )
                )
            }
        },
        onClearProject = remember(onFiltersChange, topFilters) {
            {
                // Clears the project with a null id and an empty name. The name is a non-null
                // String, so the empty string stands for no project.
                onFiltersChange(
                    topFilters.copy(
                        projectId = null,
                        projectName = ""
                    )
                )
            }
        },
        additionalContent = {
            DebtorCreditorDisplayTypeFilter(modifier, displayType, onDisplayTypeChange)
        }
    )
}

/**
 * Adapts this report's sort options to the shared tab action buttons. The only view type listed is
 * TABLE, so no view switch is offered. With dropdownMenu true, the buttons are laid out for the
 * compact menu.
 */
@Composable
private fun DebtorCreditorActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    onSortChange: (OrderColumn) -> Unit,
) {
    // The sort options are DebtorCreditorReportSort entries. The selected column comes back as an
    // OrderColumn through onSortChange.
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilters = showFilters,
            showSort = showSort,
            sortEntries = DebtorCreditorReportSort.entries.toMutableList(),
            currentSort = currentSort,
            currentViewType = ListViewType.TABLE,
            onSortChange = onSortChange,
            // Only the table view is offered, so view type changes are ignored
            onViewTypeChange = remember { { _: ListViewType -> } },
            listSwitchVisibility = mutableListOf(ListViewType.TABLE),
        )
    )
}

/**
 * Lays out the display types as a grid of two segments per row. For example, ALL, DEBTORS,
 * CREDITORS and ZERO chunk into [ALL, DEBTORS] and [CREDITORS, ZERO]. ZERO gets index 1*2+1 = 3,
 * which is compared with selectedIndex.
 */
@Composable
private fun DebtorCreditorDisplaySelector(
    modifier: Modifier,
    selected: DebtorCreditorReportDisplayType,
    onSelected: (DebtorCreditorReportDisplayType) -> Unit,
) {
    val items = DebtorCreditorReportDisplayType.entries
    // indexOf returns -1 for a value not among the entries. Coercing it to 0 makes the first
    // segment show as active in that case.
    val selectedIndex = items.indexOf(selected).coerceAtLeast(0)
    Surface(
        modifier = modifier.heightIn(min = 58.dp),
        shape = RoundedCornerShape(15.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(6.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // chunked(2) keeps the entry order, so rowIndex * 2 + indexInRow gives back each
            // item's position in entries.
            items.chunked(2).forEachIndexed { rowIndex, rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    rowItems.forEachIndexed { indexInRow, item ->
                        val index = rowIndex * 2 + indexInRow
                        val active = index == selectedIndex
                        // The whole segment is clickable. The active segment uses the surface
                        // colour against the surfaceContainer background, while inactive segments
                        // blend into it.
                        Surface(
                            modifier = Modifier.weight(1f),
                            onClick = { onSelected(item) },
                            shape = RoundedCornerShape(12.dp),
                            color = if (active) {
                                MaterialTheme.colorScheme.surface
                            } else {
                                MaterialTheme.colorScheme.surfaceContainer
                            },
                        ) {
                            Row(
                                modifier = Modifier.padding(vertical = 9.dp, horizontal = 6.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The active label is bold and uses onSurface, and inactive labels
                                // use the normal weight and onSurfaceVariant.
                                Text(
                                    modifier = Modifier.padding(horizontal = 3.dp),
                                    text = item.title(),
                                    style = MaterialTheme.typography.labelMedium.copy(
                                        fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                                    ),
                                    color = if (active) {
                                        MaterialTheme.colorScheme.onSurface
                                    } else {
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    },
                                )
                            }
                        }
                    }
                    // With an odd number of entries, the last row holds one item. The weighted
                    // spacer keeps that segment at half width instead of stretching across the
                    // row.
                    if (rowItems.size == 1) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * The when is used as an expression and has no else branch. Adding a display type therefore needs
 * a new title branch before the code compiles.
 */
@Composable
private fun DebtorCreditorReportDisplayType.title(): String {
    return when (this) {
        DebtorCreditorReportDisplayType.ALL -> stringResource(TextKey.all)
        DebtorCreditorReportDisplayType.DEBTORS -> stringResource(TextKey.debtors)
        DebtorCreditorReportDisplayType.CREDITORS -> stringResource(TextKey.creditors)
        DebtorCreditorReportDisplayType.ZERO -> stringResource(TextKey.zero_balance)
    }
}

// Dropdown menu body for the debtor/creditor report: the top filters and the
// action buttons arranged in a column.
@Composable
private fun DebtorCreditorReportDropdownColumn(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
) {
    // The dropdown body has a fixed width of 300 dp, and the filters fill that width.
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(300.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The filter and onEntityRef1Change argument names select the overload further down.
        // Filter changes go to updateFilters through setEntityRef1, and display-type changes go to
        // updateDisplayType through setEntityRef2.
        DebtorCreditorTopFilters(
            modifier = Modifier.fillMaxWidth(),
            filter = topFilters.value,
            displayType = displayType.value,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            onEntityRef1Change = remember(viewModel) { viewModel::setEntityRef1 },
            onRef2Change = remember(viewModel) { viewModel::setEntityRef2 },
        )
        // The compact and onSortSelected names select the adapter overload. compact = true makes
        // the shared buttons use their dropdown layout inside this menu.
        DebtorCreditorActionButtons(
            compact = true,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            onSortSelected = remember(viewModel) { { column: OrderColumn -> viewModel.debtorCreditorReportSortSelected(column) } },
        )
    }
}

// Compact-filter dropdown menu that wraps the filter column.
@Composable
private fun DebtorCreditorReportDropdownContent(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
) {
    val surface = MaterialTheme.colorScheme.surface
    // Dismissing the menu only clears the flag. The remembered lambda captures the screen's own
    // MutableState holder, which stays the same object across recompositions.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = remember { { showCompactFilters.value = false } },
        containerColor = surface,
        content = {
            DebtorCreditorReportDropdownColumn(
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                currentSort = currentSort,
                topFilters = topFilters,
                displayType = displayType,
            )
        },
    )
}

// Top-bar actions: the compact filter button and the menu button with its popup.
@Composable
private fun DebtorCreditorReportTopBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PagePrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The slider button and its filter dropdown exist only in the compact layout. In wide
        // layouts the same controls sit in the row above the table.
        if (isCompactWidth) {
            Box {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                    onClick = { showCompactFilters.value = true }
                )
                // The compact filter popup uses larger rounded corners for its smallest shapes
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(20.dp))
                ) {
                    // The dropdown is anchored in the same Box as the button that opens it. It
                    // opens when showCompactFilters is set to true.
                    compactFilterContent(
                        showCompactFilters,
                        datePickerExpanded,
                        businessValue,
                        viewModel,
                        showFilterSheet,
                        showSort,
                        currentSort,
                        topFilters,
                        displayType
                    )
                }
            }
        }
        Box {
            // The button shows a loader while an Excel export is running or while any print type
            // is pending. A non-null isPrintLoading means a print is in progress.
            val isLoading = isExcelLoading.value ||
                isPrintLoading.value != null
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = isLoading,
                onClick = { showMenu.value = true }
            )
            // The popup lists the export and print items. Their own canRun flag and empty-list
            // check decide what a tap does.
            MyPopupMenu(
                items = popupMenuItems,
                isExpanded = showMenu.value,
                onDismissRequest = { showMenu.value = false }
            )
        }
    }
}

// App bar of the debtor/creditor report: title, back navigation and the action content.
@Composable
private fun DebtorCreditorReportAppBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    // Goes through this file's AppBar wrapper. The back button navigates up in the browse graph,
    // and the actions are passed as the more-buttons content.
    AppBar(
        title = stringResource(TextKey.debtors_and_creditors),
        showBackButton = true,
        onbackClick = { browseNavController.navigateUp() },
    ) {
        // Forwards through two renaming layers to DebtorCreditorReportTopBarActions, with the
        // arguments in the same positional order.
        DebtorCreditorReportAppBarActions(
            isCompactWidth,
            showCompactFilters,
            datePickerExpanded,
            businessValue,
            viewModel,
            showFilterSheet,
            showSort,
            currentSort,
            topFilters,
            displayType,
            isExcelLoading,
            isPrintLoading,
            popupMenuItems,
            showMenu
        )
    }
}

// Applies the sort column picked in the sort sheet.
private fun applyDebtorCreditorSortColumn(
    viewModel: DebtorCreditorReportViewModel,
    it: OrderColumn
) {
    // The sort entries offered are this report's own. Any other OrderColumn passed here makes the
    // cast throw ClassCastException.
    viewModel.updateOrderColumn(it as DebtorCreditorReportOrderColumn)
}

// Stable key of a table row.
private fun debtorCreditorRowKey(it: DebtorCreditorReportItemResponse): Any =
    it.contactId

/**
 * The cells are placed in this fixed sequence, while the header and the totals row follow the
 * DebtorCreditorReportColumn.entries order. A column added or moved in the enum therefore needs
 * the same change here.
 */
@Composable
private fun RowScope.DebtorCreditorReportRowCells(
    index: Int,
    item: DebtorCreditorReportItemResponse,
    browseNavController: NavHostController,
) {
    // A 1-based position in the paged list, so the first loaded row shows 1.
    RowColumnTextContent(
        text = (index + 1).toString(),
        column = DebtorCreditorReportColumn.Order
    )
    // The code is zero-padded to six characters, so 42 shows as 000042. A longer code such as
    // 1234567 is kept whole, since padStart never truncates. A tap opens the contact view by
    // contactId.
    RowColumnLinkContent(
        item.code.toString().padStart(6, '0'),
        { browseNavController.navigate(Routes.ContactView(item.contactId)) },
        column = DebtorCreditorReportColumn.Code
    )
    RowColumnTextContent(text = item.category, column = DebtorCreditorReportColumn.Category)
    RowColumnTextContent(text = item.name, column = DebtorCreditorReportColumn.Name)
    RowColumnTextContent(text = item.phone, column = DebtorCreditorReportColumn.Phone)
    RowColumnTextContent(text = item.mobile, column = DebtorCreditorReportColumn.Mobile)
    // The four role flags are shown as check or X cells in this order: supplier, customer,
    // shareholder and employee.
    DebtorCreditorBooleanCell(item.isSupplier, DebtorCreditorReportColumn.Supplier)
    DebtorCreditorBooleanCell(item.isCustomer, DebtorCreditorReportColumn.Customer)
    DebtorCreditorBooleanCell(item.isShareholder, DebtorCreditorReportColumn.Shareholder)
    DebtorCreditorBooleanCell(item.isEmployee, DebtorCreditorReportColumn.Employee)
    // The debtor, creditor and balance amounts are formatted as currency text in the same way as
    // the totals row.
    RowColumnTextContent(text = item.debtor.formatCurrency(), column = DebtorCreditorReportColumn.Debtor)
    RowColumnTextContent(text = item.creditor.formatCurrency(), column = DebtorCreditorReportColumn.Creditor)
    RowColumnTextContent(text = item.balance.formatCurrency(), column = DebtorCreditorReportColumn.Balance)
    RowColumnTextContent(
        text = item.diagnosis,
        column = DebtorCreditorReportColumn.Diagnosis,
        hasCustomWeight = true
    )
}

/**
 * Wraps one report row in the shared row container. Rows are never shown as selected. The
 * ReorderableCollectionItemScope receiver is required by the table's row slot.
 */
@Composable
private fun ReorderableCollectionItemScope.DebtorCreditorReportTableRow(
    browseNavController: NavHostController,
    index: Int,
    item: DebtorCreditorReportItemResponse,
) {
    // isSelected is always false, so rows keep their normal background.
    RowContent(
        isSelected = false
    ) {
        DebtorCreditorReportRowCells(index, item, browseNavController)
    }
}

// Totals row of the report table.
@Composable
private fun RowScope.DebtorCreditorReportTotalRow(
    totalLabel: String,
    viewModel: DebtorCreditorReportViewModel
) {
    // Emits one cell per column in entries order so the totals line up with the header. Every
    // other column gets an empty string.
    for (column in DebtorCreditorReportColumn.entries) {
        RowColumnTextContent(
            text = when (column) {
                // The total label sits in the Employee column, the column placed just before
                // Debtor in the row cells.
                DebtorCreditorReportColumn.Employee -> totalLabel
                // The totals come from the view model's state values, not from summing the rows
                // loaded so far.
                DebtorCreditorReportColumn.Debtor -> viewModel.totalDebtor.value.formatCurrency()
                DebtorCreditorReportColumn.Creditor -> viewModel.totalCreditor.value.formatCurrency()
                DebtorCreditorReportColumn.Balance -> viewModel.totalBalance.value.formatCurrency()
                // The diagnosis total is shown as the view model provides it, with no currency
                // formatting.
                DebtorCreditorReportColumn.Diagnosis -> viewModel.totalDiagnosis.value
                else -> ""
            },
            column = column,
            hasCustomWeight = column == DebtorCreditorReportColumn.Diagnosis
        )
    }
}

// Content of the debtor and creditor report screen: the filter row (wide layouts only),
// the action buttons and the table of report items.
@Composable
private fun DebtorCreditorReportScreenContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<DebtorCreditorReportItemResponse>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues,
) {
    // Applies the Scaffold padding, so the filter row and the table start below the app bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only wide layouts show the inline filter row. In compact layouts the same controls are
        // reached through the app bar's dropdown.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The onFilterChange and onDisplayTypeChange names select the overload further
                // down. weight(1f) gives the filters all the width the action buttons leave free.
                DebtorCreditorTopFilters(
                    modifier = Modifier.weight(1f),
                    topFilters = topFilters.value,
                    displayType = displayType.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onFilterChange = remember(viewModel) { viewModel::updateTopFilters },
                    onDisplayTypeChange = remember(viewModel) { viewModel::updateDisplayType },
                )
                // isCompactWidth = false makes the shared buttons lay out inline rather than as a
                // dropdown. A sort choice reaches updateOrderColumn through the cast helper.
                DebtorCreditorActionButtons(
                    isCompactWidth = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    onSort = remember(viewModel) { { column: OrderColumn -> viewModel.debtorCreditorSortSelected(column) } },
                )
            }
        }
        // Rows are keyed by item.id, so each row stays tied to its item rather than to its
        // position as pages load. Refresh and retry are bound to the current paging items and
        // rebuilt only when report changes. The totals row reads the view model's totals.
        Table(
            modifier = Modifier.fillMaxSize(),
            tableState = rememberLazyListState(),
            pagingItems = report,
            key = remember { { item: DebtorCreditorReportItemResponse -> item.id } },
            items = DebtorCreditorReportColumn.entries.toMutableList(),
            type = ListViewType.TABLE,
            onRefresh = remember(report) { report::refresh },
            onRetry = remember(report) { report::retry },
            rowBackgroundElse = { index, item ->
                DebtorCreditorReportTableRow(browseNavController, index, item)
            },
            totalRow = {
                DebtorCreditorReportTotalRow(totalLabel, viewModel)
            },
            tableName = stringResource(TextKey.debtors_and_creditors),
        )
    }
}

// This file holds part of the debtor and creditor report screen's helpers: the filter
// change callbacks, the top filter display-type section, and the selector content.
// Members used here and declared elsewhere:
//   private fun DebtorCreditorDisplaySelector(modifier: Modifier, selected: DebtorCreditorReportDisplayType, onSelected: (DebtorCreditorReportDisplayType) -> Unit)
private fun debtorCreditorDateRangeChange(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) = onFiltersChange(topFilters.copy(start = start, end = end))

private fun debtorCreditorPartyChange(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String,
) = onFiltersChange(topFilters.copy(id = id, name = name))

/**
 * Used as the picker's additional content, so the display selector renders inside the date and
 * project filter row.
 */
@Composable
private fun DebtorCreditorDisplayTypeFilter(
    modifier: Modifier,
    displayType: DebtorCreditorReportDisplayType,
    onDisplayTypeChange: (DebtorCreditorReportDisplayType) -> Unit,
) {
    DebtorCreditorDisplaySelector(
        modifier = modifier,
        selected = displayType,
        onSelected = onDisplayTypeChange,
    )
}

private fun debtorCreditorListViewTypeChanged(viewType: ListViewType) = Unit

@Composable
private fun DebtorCreditorDisplaySelectorContent(
    items: EnumEntries<DebtorCreditorReportDisplayType>,
    selectedIndex: Int,
    onSelected: (DebtorCreditorReportDisplayType) -> Unit,
) {
    Spinner(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        popupWidth = Modifier.width(270.dp),
        items = items,
        selectedIndex = selectedIndex,
        // The spinner reports the index too; only the item is forwarded.
        onSelected = remember(onSelected) { { item: DebtorCreditorReportDisplayType, _: Int -> onSelected(item) } },
        label = { Text("خلاصه", fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.End) },
        itemLabel = { Text(it.label, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) },
    )
}

// Call forms of this file, handed on to the settled components and to this file's own pieces. The list reads
// the filters and display type from the view model's states, which the screen's values come from.

private typealias PagePrintType = PrintType

/**
 * Supplies each row's table key as the contact id. Lazy lists reject duplicate keys, so each
 * contact may appear at most once among the loaded rows.
 */
private val DebtorCreditorReportItemResponse.id: Any get() = contactId

/**
 * The keys arrive as Filter from the filter sheet and are cast back to DebtorCreditorReportFilter.
 * That is safe only because the sheet was built from those entries.
 */
private fun DebtorCreditorReportViewModel.updateFilters(values: Map<Filter, FilterMutableItem>) =
    updateColumnFilters(values.mapKeys { it.key as DebtorCreditorReportFilter })

/**
 * Swaps the arguments into the order of the view model's print method.
 */
private fun DebtorCreditorReportViewModel.print(columns: List<PrintColumn>, pageType: PageType) = print(pageType, columns)

/**
 * The wide row's name for writing a whole new top-filter state into the view model.
 */
private fun DebtorCreditorReportViewModel.updateTopFilters(value: SourceDetailFilterState) = updateFilters(value)

/**
 * The compact dropdown's name for the same top-filter update.
 */
private fun DebtorCreditorReportViewModel.setEntityRef1(value: SourceDetailFilterState) = updateFilters(value)

/**
 * The compact dropdown's name for changing the display type.
 */
private fun DebtorCreditorReportViewModel.setEntityRef2(value: DebtorCreditorReportDisplayType) = updateDisplayType(value)

/**
 * The wide row's sort handler, which shares the cast helper with the compact one.
 */
private fun DebtorCreditorReportViewModel.debtorCreditorSortSelected(column: OrderColumn) =
    applyDebtorCreditorSortColumn(this, column)

/**
 * The compact dropdown's sort handler. It behaves the same as the wide row's.
 */
private fun DebtorCreditorReportViewModel.debtorCreditorReportSortSelected(column: OrderColumn) =
    applyDebtorCreditorSortColumn(this, column)

private fun SourceDetailFilterState.copy(start: LocalDate, end: LocalDate) = copy(startDate = start, endDate = end)

private fun SourceDetailFilterState.copy(id: Long, name: String) = copy(projectId = id, projectName = name)

private val DebtorCreditorReportDisplayType.label: String
    @Composable get() = title()

/**
 * Maps this screen's argument names onto the menu item's own fields. id becomes order, value
 * becomes id, text becomes label, textColor becomes color, iconTint becomes iconColor, and canRun
 * becomes enabled. The inner call's names match only the class, so it does not recurse.
 */
private fun PopUpMenuItem(
    id: Int,
    value: PopUpItem,
    text: String,
    icon: ImageVector,
    iconTint: Color,
    textColor: Color,
    canRun: Boolean,
    onClick: () -> Unit,
) = PopUpMenuItem(order = id, id = value, label = text, icon = icon, color = textColor, iconColor = iconTint, enabled = canRun, action = onClick)

/**
 * Renames isPrintLoading to the shared sheet's isLoading. The preference keys and the default page
 * type are passed through unchanged.
 */
@Composable
private fun PrintBottomSheet(
    show: MutableState<Boolean>,
    columns: List<TableColumn>,
    columnsPreferenceKey: String,
    pageTypePreferenceKey: String,
    defaultPageType: String,
    isPrintLoading: PrintType?,
    onPrint: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(show, columns, columnsPreferenceKey, pageTypePreferenceKey, defaultPageType, isLoading = isPrintLoading, onPrint = onPrint)

/**
 * The name the Scaffold's topBar slot uses. It forwards positionally to
 * DebtorCreditorReportAppBar.
 */
@Composable
private fun DebtorCreditorReportTopBar(
    navController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    menuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) = DebtorCreditorReportAppBar(
    navController, isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet,
    showSort, currentSort, topFilters, displayType, isExcelLoading, isPrintLoading, menuItems, showMenu,
)

/**
 * Forwards positionally to DebtorCreditorReportTopBarActions. Its parameter order must match that
 * function's, since the arguments are not named.
 */
@Composable
private fun DebtorCreditorReportAppBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) = DebtorCreditorReportTopBarActions(
    isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort,
    currentSort, topFilters, displayType, isExcelLoading, isPrintLoading, popupMenuItems, showMenu,
)

/**
 * Gives the content the view model's filters and displayType holders, so the content reads and
 * writes the view-model state directly.
 */
@Composable
private fun DebtorCreditorReportList(
    paddingValues: PaddingValues,
    isCompactWidth: Boolean,
    report: LazyPagingItems<DebtorCreditorReportItemResponse>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: SourceDetailFilterState,
    displayType: DebtorCreditorReportDisplayType,
    navController: NavHostController,
    totalLabel: String,
) = DebtorCreditorReportScreenContent(
    isCompactWidth, report, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, currentSort,
    viewModel.filters, viewModel.displayType, navController, totalLabel, paddingValues,
)

/**
 * The name used inside the compact Box. It forwards to the dropdown that wraps the filter column.
 */
@Composable
private fun compactFilterContent(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
) = DebtorCreditorReportDropdownContent(
    showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, currentSort,
    topFilters, displayType,
)

/**
 * Renames iconColor to contentColor and column to columnConfig for the shared icon cell.
 */
@Composable
private fun RowScope.RowColumnIconContent(icon: ImageVector, iconColor: Color, backgroundColor: Color, column: TableColumn) =
    RowColumnIconContent(icon = icon, contentColor = iconColor, backgroundColor = backgroundColor, columnConfig = column)

/**
 * Renames column to columnConfig for the shared link cell.
 */
@Composable
private fun RowScope.RowColumnLinkContent(text: String, onClick: () -> Unit, column: TableColumn) =
    RowColumnLinkContent(text = text, onClick = onClick, columnConfig = column)

// The weight of a cell follows its column's settled width, the same for the row and the totals.
@Composable
private fun RowScope.RowColumnTextContent(text: String?, column: TableColumn, hasCustomWeight: Boolean) =
    RowColumnTextContent(text = text, column = column)

/**
 * Renames calender to the shared component's calendarType. All other arguments pass through
 * unchanged.
 */
@Composable
private fun DateRangeProjectFilters(
    modifier: Modifier,
    datePickerExpanded: MutableState<Boolean>,
    calender: CalendarType,
    startDate: LocalDate?,
    endDate: LocalDate?,
    projectId: Long?,
    projectName: String,
    onDateSelected: (LocalDate, LocalDate) -> Unit,
    onProjectSelected: (Long, String) -> Unit,
    onClearProject: () -> Unit,
    additionalContent: @Composable RowScope.() -> Unit,
) = DateRangeProjectFilters(
    modifier = modifier, datePickerExpanded = datePickerExpanded, calendarType = calender, startDate = startDate,
    endDate = endDate, projectId = projectId, projectName = projectName, onDateSelected = onDateSelected,
    onProjectSelected = onProjectSelected, onClearProject = onClearProject, additionalContent = additionalContent,
)

/**
 * Maps this screen's names onto the shared config. showSort becomes showSortMenu, sortEntries
 * becomes sortOptions, currentViewType becomes currentView, onViewTypeChange becomes onViewChange,
 * and listSwitchVisibility becomes listViewTypes.
 */
private fun ViewTabActionConfig(
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortEntries: List<TableSort>,
    currentSort: OrderColumn,
    currentViewType: ListViewType,
    onSortChange: (OrderColumn) -> Unit,
    onViewTypeChange: (ListViewType) -> Unit,
    listSwitchVisibility: List<ListViewType>,
) = ViewTabActionConfig(
    showFilters = showFilters, showSortMenu = showSort, sortOptions = sortEntries, currentSort = currentSort,
    currentView = currentViewType, onSortChange = onSortChange, onViewChange = onViewTypeChange,
    listViewTypes = listSwitchVisibility,
)

// The compact menu and the wide row call the filters under their own names.
@Composable
private fun DebtorCreditorTopFilters(
    modifier: Modifier,
    displayType: DebtorCreditorReportDisplayType,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    filter: SourceDetailFilterState? = null,
    topFilters: SourceDetailFilterState = filter ?: SourceDetailFilterState(),
    onEntityRef1Change: ((SourceDetailFilterState) -> Unit)? = null,
    onFilterChange: (SourceDetailFilterState) -> Unit = { onEntityRef1Change?.invoke(it) },
    onRef2Change: ((DebtorCreditorReportDisplayType) -> Unit)? = null,
    onDisplayTypeChange: (DebtorCreditorReportDisplayType) -> Unit = { onRef2Change?.invoke(it) },
) = DebtorCreditorTopFilters(modifier, topFilters, displayType, datePickerExpanded, businessValue, onFilterChange, onDisplayTypeChange)

// The compact menu and the wide row call the buttons under their own names.
@Composable
private fun DebtorCreditorActionButtons(
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    compact: Boolean = false,
    isCompactWidth: Boolean = compact,
    onSortSelected: ((OrderColumn) -> Unit)? = null,
    onSort: (OrderColumn) -> Unit = { onSortSelected?.invoke(it) },
) = DebtorCreditorActionButtons(isCompactWidth, showFilterSheet, showSort, currentSort, onSort)

/**
 * Adapts the popup's argument names to the shared menu's menuItems, expanded and onDismiss.
 */
@Composable
private fun MyPopupMenu(items: List<PopUpMenuItem>, isExpanded: Boolean, onDismissRequest: () -> Unit) =
    MyPopupMenu(menuItems = items, expanded = isExpanded, onDismiss = onDismissRequest)

/**
 * The back handler is renamed, and showMoreButton is always true, so the action content is always
 * shown.
 */
@Composable
private fun AppBar(title: String, showBackButton: Boolean, onbackClick: () -> Unit, moreButtons: @Composable () -> Unit) =
    AppBar(title = title, showBackButton = showBackButton, onBackClick = onbackClick, showMoreButton = true, moreButtons = moreButtons)

@Composable
private fun <T> Spinner(
    modifier: Modifier,
    popupWidth: Modifier,
    items: List<T>,
    selectedIndex: Int,
    onSelected: (T, Int) -> Unit,
    label: @Composable () -> Unit,
    itemLabel: @Composable (T) -> Unit,
) = Spinner(
    modifier = modifier,
    dropdownModifier = popupWidth,
    items = items,
    selectedIndex = selectedIndex,
    onItemSelected = onSelected,
    selectedItemFactory = { item, _ -> Column { label(); itemLabel(item) } },
    dropdownItemFactory = { item, _ -> itemLabel(item) },
)

/**
 * Adapts the report to the shared table. The key uses peek, which reads a loaded item without
 * triggering a page load. A slot whose item is still null falls back to its index as the key. The
 * header gets one cell per column, and only the last one is flagged with isLast.
 */
@Composable
private fun <T : Any> Table(
    modifier: Modifier,
    tableState: LazyListState,
    pagingItems: LazyPagingItems<T>,
    key: (T) -> Any,
    items: List<TableColumn>,
    type: ListViewType,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    rowBackgroundElse: @Composable ReorderableCollectionItemScope.(index: Int, item: T) -> Unit,
    totalRow: @Composable RowScope.() -> Unit,
    tableName: String,
) = Table(
    modifier = modifier,
    lazyTableState = tableState,
    list = pagingItems,
    key = { index: Int -> pagingItems.peek(index)?.let(key) ?: index },
    columns = items.toMutableList(),
    listViewType = type,
    onRefresh = onRefresh,
    onRetry = onRetry,
    tableHeader = { items.forEachIndexed { index, column -> HeaderColumnContent(column, isLast = index == items.lastIndex) } },
    tableRow = rowBackgroundElse,
    tableFooter = totalRow,
    emptyTitle = tableName,
)
