package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MaterialTheme.colorScheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.navOptions
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CaretDown
import com.adamglin.phosphoricons.regular.CaretUp
import com.adamglin.phosphoricons.regular.FunnelSimple
import com.adamglin.phosphoricons.regular.House
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.InventoryReportOrderColumn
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
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportColumn
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportFilter
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportSort
import com.garvatia.aino.kmp.ui.model.columns.inventoryReportExcludedPrintColumnIds
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.InventoryReportDisplayType
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.InventoryReportItemResponse
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.Spinner
import kotlin.enums.EnumEntries
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.utils.formatDecimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.TableSort
/**
 * Screen entry point; the defaults resolve the view model and injected values through Koin and
 * take the navigation controller from LocalBrowseNavController. State that must survive recreation
 * (the one-time filter setup, the resume flag and both export-loading flags) uses
 * rememberSaveable, while sheet and menu visibility uses plain remember and so comes back closed
 * after recreation.
 */
@Suppress("ASSIGNED_VALUE_IS_NEVER_READ")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InventoryReportScreen(
    viewModel: InventoryReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()

) {
    // Collecting here ties the paging flow to this composition; the same LazyPagingItems drives
    // the empty-list checks, the table and the refresh on resume.
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    // View-model owned state, passed down by reference so the filter widgets read its current
    // value and write changes back through the view model.
    val topFilters = viewModel.filters

    // Handed to the filter sheet and to the action buttons' config; the screen itself never sets
    // it.
    val showFilterSheet = remember { mutableStateOf(false) }
    val displayType = viewModel.displayType


    // Set to true in this file only by onPrint on a non-empty list, and back to false by the
    // HandlePrintState callback.
    val showPrintSheet = remember { mutableStateOf(false) }
    // Sort menu visibility, handed to ViewTabActionConfig as showSortMenu.
    var showSort = remember { mutableStateOf(false) }
    // Opens the compact dropdown holding the top filters; only the sliders button, drawn on
    // compact widths, sets it to true.
    val showCompactFilters = remember { mutableStateOf(false) }
    // Visibility of the options popup that holds the print and Excel entries.
    var showMenu = remember { mutableStateOf(false) }
    // Shared by the date filter in both layouts, so there is one date picker state whichever
    // layout is shown.
    val datePickerExpanded = remember { mutableStateOf(false) }

    // Saveable so the financial-year defaults in the effect below are applied once per screen
    // instance and not again after recreation.
    var initialized = rememberSaveable { mutableStateOf(false) }
    // The first resume is skipped; every later resume refreshes the report.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    // Set in the print sheet's confirm callback just before the request, then read by
    // HandlePrintState; null until the first print is confirmed.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // Starts at A4_LANDSCAPE, the same value the print sheet gets as defaultPageType, and is
    // overwritten with the page type chosen on confirm.
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Passed to HandleExcelState, which updates it; while it is true the options button shows its
    // loading state.
    var isExcelLoading = rememberSaveable { mutableStateOf(false) }
    // Non-null while a print of that type is in progress; the print sheet also receives it as its
    // isLoading value.
    var isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }

    // True selects the compact layout: the filters move into the sliders dropdown in the top bar
    // and the row above the table is not drawn.
    val isCompactWidth = LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)
    // Resolved once here so that both export callbacks can capture it.
    val mySnackBar = LocalSnackBarHostState.current
    // Resolved during composition because the click lambdas below cannot call the composable
    // stringResource.
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    // Shown in the footer cell of the AveragePrice column.
    val totalLabel = stringResource(TextKey.total)
    // Without the contact.view permission the LastSupplier column, filter and sort are all
    // dropped, and the print ids are computed for that case.
    val canViewSupplier = businessValue.accessProfile.hasPermission("contact.view")
    // Keyed on the permission so the list is rebuilt only when it changes; for example, with the
    // permission missing the list is every entry except LastSupplier.
    val reportColumns = remember(canViewSupplier) {
        InventoryReportColumn.entries.filter { canViewSupplier || it != InventoryReportColumn.LastSupplier }
    }
    // Print ids the print sheet must not offer, computed from the permission by
    // inventoryReportExcludedPrintColumnIds.
    val excludedPrintColumnIds = remember(canViewSupplier) {
        inventoryReportExcludedPrintColumnIds(canViewSupplier)
    }
    // Entries whose filter type is NONE are dropped first, so the filter sheet lists only entries
    // that have a filter type.
    val reportFilters = remember(canViewSupplier) {
        InventoryReportFilter.entries
            .filter { it.filterType != FilterFiledType.NONE }
            .filter { canViewSupplier || it != InventoryReportFilter.LastSupplier }
    }
    // Sort options offered by the action buttons in both layouts.
    val reportSorts = remember(canViewSupplier) {
        InventoryReportSort.entries.filter { canViewSupplier || it != InventoryReportSort.LastSupplier }
    }
    // Reads the stored sort name from the OrderColumn filter config and parses it with valueOf;
    // runCatching turns a name that matches no constant into null. Example: a stored CODE_ASC
    // yields CODE_ASC, while a missing config, a null value or an unknown string all fall back to
    // CODE_ASC.
    val currentSort = viewModel.filterConfigs[InventoryReportFilter.OrderColumn]
        ?.value?.value
        ?.let { runCatching { InventoryReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: InventoryReportOrderColumn.CODE_ASC
    // Icons for the two popup entries built below.
    val printer = PhosphorIcons.Regular.Printer
    val microsoftExcelLogo = PhosphorIcons.Regular.MicrosoftExcelLogo
    // Both popup entries check reports.inventory; each result becomes that item's enabled flag
    // through the local PopUpMenuItem helper.
    val hasPermission = businessValue.accessProfile.hasPermission("reports.inventory")
    val hasPermissionExcel = businessValue.accessProfile.hasPermission("reports.inventory")

    // Keyed on report, snackbar and message, so the lambda is rebuilt when any of them changes;
    // showPrintSheet is a remembered state object and needs no key.
    val onPrint: () -> Unit = remember(report, mySnackBar, emptyListExportWarning) {
        {
            // itemCount is the number of items the paging snapshot holds right now, so before the
            // first page arrives it is 0 and the warning appears instead of the sheet.
            if (report.itemCount == 0) {
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short
                )
            } else {
                showPrintSheet.value = true
            }
        }
    }
    // Same empty-list guard as onPrint; on a non-empty list the export is left to the view model,
    // whose result arrives later through exportExcelData.
    val onExportExcel: () -> Unit = remember(report, mySnackBar, emptyListExportWarning, viewModel) {
        {
            if (report.itemCount == 0) {
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short
                )
            } else {
                viewModel.exportExcel()
            }
        }
    }
    // List order sets the order of the header row's menu: print first, then Excel.
    val popupMenuItems = listOf(
        PopUpMenuItem(1, PopUpItem.EXPORT_AND_PRINT, stringResource(TextKey.export_and_print), printer, colorScheme.onSurface, colorScheme.onSurface, onClick = onPrint, hasPermission = hasPermission),
        PopUpMenuItem(2, PopUpItem.EXPORT_TO_EXCEL, stringResource(TextKey.export_to_excel), microsoftExcelLogo, colorScheme.onSurface, colorScheme.onSurface, onClick = onExportExcel, hasPermission = hasPermissionExcel)
    )

    // Reading printData.value here makes the screen recompose when a print result arrives.
    // HandlePrintState receives the loading flag and the type and page chosen on confirm, and its
    // trailing lambda closes the print sheet.
    viewModel.printData.value.HandlePrintState(isPrintLoading, printType.value, pageType.value) {
        showPrintSheet.value = false
    }
    // Reading exportExcelData.value recomposes on each Excel result; isExcelLoading is the flag
    // HandleExcelState updates.
    viewModel.exportExcelData.value.HandleExcelState(isExcelLoading)

    // Keyed on the financial-year dates, so it runs on first composition and again if either date
    // changes; the initialized guard lets only the first run change the filters.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        if (!initialized.value) {
            // Starts the report on the financial year: startDate and endDate come from
            // businessValue, and the positional null and empty string fill the two properties that
            // follow endDate in copy.
            viewModel.updateFilters(
                topFilters.value.copy(
                    startDate = businessValue.financialYearStartDate,
                    endDate = businessValue.financialYearEndDate,
                    null,
                    ""
                )
            )
            // Set after the update so that a later rerun of the effect, or a restored value after
            // recreation, leaves filters the user has changed in place.
            initialized.value = true
        }
    }
    // The flag is saveable, so after recreation it comes back true and the first resume already
    // refreshes.
    OnResume {
        if (shouldRefreshOnNextResume.value) {
            // Reloads the paged report with the current filters, so data changed elsewhere shows
            // up when the screen resumes.
            report.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // Filter entries and config keys are upcast to Filter for the shared sheet. Applied values
    // come back through applyFilters, which casts each key back to InventoryReportFilter, so the
    // sheet must return only keys of that type.
    FilterBottomSheet(
        showFilterSheet = showFilterSheet,
        filters = reportFilters.map { it as Filter }.toMutableList(),
        filterConfigs = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap(),
        onApply = { updated -> viewModel.applyFilters(updated) }
    )

    // Every column entry is passed in, and the local PrintBottomSheet wrapper removes those whose
    // print id is in excludedPrintColumnIds. On confirm the type and page are stored first, then
    // the request goes through getPdfByteArray to the view model's print.
    PrintBottomSheet(
        showSheet = showPrintSheet,
        columns = InventoryReportColumn.entries.toMutableList(),
        selectedColumnsPref = preferencesFKeys.inventoryReportPrintColumns,
        selectedPageTypePref = preferencesFKeys.inventoryReportPrintPageType,
        defaultPageType = "A4_LANDSCAPE",
        excludedFromPrintColumnIds = excludedPrintColumnIds,
        isLoading = isPrintLoading.value,
        onConfirm = { type, selectedPageType, columns ->
            printType.value = type
            pageType.value = selectedPageType
            viewModel.getPdfByteArray(
                type,
                selectedPageType,
                columns,
            )
        }
    )
    // paddingEndPortraitTop is applied outside the Scaffold, so whatever it adds affects the top
    // bar and the body alike.
    Column(modifier = Modifier.fillMaxSize().background(colorScheme.surface).paddingEndPortraitTop(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The Scaffold's content padding is forwarded to InventoryReportContent, which keeps the
        // table clear of the top bar.
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            topBar = {
                InventoryReportTopBar(
                    browseNavController, isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel,
                    showFilterSheet, showSort, reportSorts, currentSort, topFilters, displayType, isExcelLoading,
                    isPrintLoading, popupMenuItems, showMenu,
                )
            },
            containerColor = colorScheme.surface,
        ){ paddingValues ->

            InventoryReportContent(
                paddingValues, viewModel, report, reportColumns, totalLabel, topFilters, displayType, datePickerExpanded,
                isCompactWidth, businessValue, showFilterSheet, showSort, reportSorts, currentSort, browseNavController,
                canViewSupplier,
            )
        }
    }
}

/**
 * Primary top filters. Each callback copies the current state with only the changed fields and
 * hands the new state up, so the other fields are carried over; picking a project, for example,
 * keeps the date range. The display-type selector fills the trailing slot at a fixed 300 by 58 dp.
 */
@Composable
private fun InventoryReportTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    displayType: InventoryReportDisplayType,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    onDisplayTypeChange: (InventoryReportDisplayType) -> Unit,
) {
    // Clearing a project sets projectId to null and projectName to an empty string; a picked name
    // passes through orEmpty, so projectName is never null.
    DateRangeProjectFilters(
        modifier = modifier,
        filterPopUpMenu = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateRangeChange = { start, end ->
            onFiltersChange(topFilters.copy(startDate = start, endDate = end))
        },
        onProjectChange = { projectId, projectName ->
            onFiltersChange(topFilters.copy(projectId = projectId, projectName = projectName.orEmpty()))
        },
        onClearProject = {
            onFiltersChange(topFilters.copy(projectId = null, projectName = ""))
        },
        additionalContent = {
            InventoryDisplaySelector(
                modifier = Modifier.size(300.dp, 58.dp),
                selected = displayType,
                onSelected = onDisplayTypeChange,
            )
        },
    )
}

/**
 * Builds the shared action buttons with TABLE as the only view type and a no-op view change, so
 * only the filter and sort controls act. dropdownMenu is true when called from the compact menu
 * and false from the wide row.
 */
@Composable
private fun InventoryReportActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InventoryReportSort>,
    currentSort: InventoryReportOrderColumn,
    onSortChange: (OrderColumn) -> Unit,
) {
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilters = showFilters,
            showSort = showSort,
            sortOptions = sortOptions.toMutableList(),
            currentSort = currentSort,
            currentViewType = ListViewType.TABLE,
            onSortChange = onSortChange,
            onViewTypeChange = {},
            viewTypeOptions = mutableListOf(ListViewType.TABLE),
        ),
    )
}

/**
 * Segmented control over every InventoryReportDisplayType: a highlight box is offset to the
 * selected slot, and a row of equal-weight tap targets is drawn over it.
 */
@Composable
private fun InventoryDisplaySelector(
    modifier: Modifier,
    selected: InventoryReportDisplayType,
    onSelected: (InventoryReportDisplayType) -> Unit,
) {
    val values = InventoryReportDisplayType.entries
    // indexOf returns -1 when selected is not in the list; coerceAtLeast turns that into 0, so the
    // highlight offset is never negative.
    val selectedIndex = values.indexOf(selected).coerceAtLeast(0)
    Surface(
        modifier = modifier.heightIn(min = 58.dp),
        shape = RoundedCornerShape(15.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        // BoxWithConstraints supplies the maxWidth left after the 4 dp inner padding, and the slot
        // width is derived from it.
        BoxWithConstraints(
            modifier = Modifier
                .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 4.dp)
        ) {
            // Worked example: the 300 dp width given by InventoryReportTopFilters, less 4 dp
            // padding on each side, leaves 292 dp. With the five entries that is 58.4 dp per slot,
            // so selecting the third entry offsets the highlight by 116.8 dp.
            val slotMaxWidth = this.maxWidth / values.size
            // Highlight drawn behind the selected option
            Box(
                modifier = Modifier
                    .width(slotMaxWidth)
                    .fillMaxHeight()
                    .offset(x = slotMaxWidth * selectedIndex)
                    .clip(RoundedCornerShape(15.dp))
                    .background(MaterialTheme.colorScheme.primary),
            )
            // Each option takes weight 1f with no spacing, so its width equals the highlight slot
            // and the highlight sits exactly under the chosen label.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // index is compared with selectedIndex rather than value with selected, so the
                // label colour and the highlight position always agree.
                values.forEachIndexed { index, value ->
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f)
                            .clip(RoundedCornerShape(15.dp))
                            .clickable { onSelected(value) }
                            .padding(horizontal = 8.dp, vertical = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A single line clipped at the slot edge at 11 sp, so long localized
                        // labels are cut rather than wrapped. The selected label is white because
                        // it sits on the primary-coloured highlight.
                        Text(
                            text = value.title(),
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 11.sp, lineHeight = 12.sp, letterSpacing = 0.20.sp),
                            color = if (index == selectedIndex) Color.White else MaterialTheme.colorScheme.primary,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Clip,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Localized label for each display type; the when has no else branch, so a new enum constant will
 * not compile until it gets a label here.
 */
@Composable
private fun InventoryReportDisplayType.title(): String {
    return when (this) {
        InventoryReportDisplayType.ALL -> stringResource(TextKey.all)
        InventoryReportDisplayType.NEGATIVE -> stringResource(TextKey.negative_stock)
        InventoryReportDisplayType.POSITIVE -> stringResource(TextKey.positive_stock)
        InventoryReportDisplayType.ZERO -> stringResource(TextKey.zero_stock)
        InventoryReportDisplayType.REORDER_POINT -> stringResource(TextKey.reorder_point_control)
    }
}

// Callbacks for column filters, printing and sorting, and the compact filter menu
// that lays out the top filters and action buttons.

private fun onColumnFiltersUpdated(
    viewModel: InventoryReportViewModel,
    updated: Map<Filter, FilterMutableItem>
) {
    // Casts every key back to InventoryReportFilter before updating; a key of any other Filter
    // type throws ClassCastException.
    viewModel.updateColumnFilters(updated.mapKeys { it.key as InventoryReportFilter }.toMutableMap())
}

/**
 * Stores the chosen type and page in the given states, then asks the view model to print with the
 * page type and columns; the print type is not part of the request.
 */
private fun onPrintRequested(
    printType: MutableState<PrintType>,
    pageType: MutableState<PageType>,
    viewModel: InventoryReportViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<PrintColumn>
) {
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(pageType = selectedPageType, selectedColumns = columns)
}

/**
 * Compact-width dropdown that stacks the top filters and the action buttons in a 300 dp column;
 * tapping outside clears showCompactFilters. Filter changes reach updateFilters through
 * updateTopFilters, and display changes reach updateDisplayType.
 */
@Composable
private fun CompactFiltersMenu(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InventoryReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    reportSorts: List<InventoryReportSort>,
    currentSort: InventoryReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<InventoryReportDisplayType>
) {
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = { showCompactFilters.value = false },
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .width(300.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // remember(viewModel) keeps the same function reference across recompositions for as
            // long as the view model stays the same.
            InventoryReportTopFilters(
                modifier = Modifier.fillMaxWidth(),
                filters = topFilters.value,
                displayType = displayType.value,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                onFiltersChanged = remember(viewModel) { viewModel::updateTopFilters },
                onDisplayTypeChanged = remember(viewModel) { viewModel::updateDisplayType }
            )
            // isCompact = true makes showAll true, so the buttons are built with dropdownMenu set.
            // The chosen sort is cast to InventoryReportOrderColumn, which throws for any other
            // OrderColumn.
            InventoryReportActionButtons(
                isCompact = true,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                reportSorts = reportSorts,
                currentSort = currentSort,
                onSelectSort = remember(viewModel) {
                    { sort -> viewModel.updateOrderColumn(sort as InventoryReportOrderColumn) }
                }
            )
        }
    }
}

// Header row of the inventory report: the compact filter button, and the
// options menu button with its popup menu.
@Composable
private fun InventoryReportHeaderRow(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InventoryReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    reportSorts: List<InventoryReportSort>,
    currentSort: InventoryReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<InventoryReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    exportPopupMenuItems: List<PopUpMenuItem>,
    showMoreOptionsMenu: MutableState<Boolean>
) {
    // The filter button comes first and the options button second, 8 dp apart.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The sliders button and its dropdown exist only in the compact layout; on wide widths the
        // same controls sit in the row above the table.
        if (isCompactWidth) {
            Box {
                // The click lambda is remembered without keys, so it keeps the showCompactFilters
                // object from the first composition; this works because the screen passes the same
                // remembered state every time.
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                    onClickButton = remember {
                        {
                            showCompactFilters.value = true
                        }
                    }
                )

                // Overrides only the extraSmall shape, to a 20 dp radius, for the composables
                // inside this block; the other theme shapes are unchanged.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(
                        extraSmall = RoundedCornerShape(20.dp)
                    )
                ) {
                    InventoryReportFilterContent(
                        showCompactFilters = showCompactFilters,
                        datePickerExpanded = datePickerExpanded,
                        businessValue = businessValue,
                        viewModel = viewModel,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        reportSorts = reportSorts,
                        currentSort = currentSort,
                        topFilters = topFilters,
                        displayType = displayType
                    )
                }
            }
        }

        Box {
            // Shows loading while an Excel export runs or any print type is pending, so both
            // exports share one indicator on this button.
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                onClickButton = remember {
                    {
                        showMoreOptionsMenu.value = true
                    }
                }
            )
            // Dismissal only clears showMoreOptionsMenu; the item actions are the screen's onPrint
            // and onExportExcel.
            MyPopupMenu(
                items = exportPopupMenuItems,
                showPopupMenu = showMoreOptionsMenu.value,
                onDismissRequest = remember {
                    {
                        showMoreOptionsMenu.value = false
                    }
                }
            )
        }
    }
}

// Padded body of the inventory report screen: on wide layouts a row with the
// top filters and action buttons, then the report table.
@Composable
private fun InventoryReportContent(
    paddingValues: PaddingValues,
    viewModel: InventoryReportViewModel,
    report: LazyPagingItems<InventoryReportItemResponse>,
    reportColumns: List<InventoryReportColumn>,
    totalLabel: String,
    topFiltersState: MutableState<SourceDetailFilterState>,
    displayTypeState: MutableState<InventoryReportDisplayType>,
    datePickerExpanded: MutableState<Boolean>,
    isCompactWidth: Boolean,
    businessValue: BusinessValue,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    reportSorts: List<InventoryReportSort>,
    currentSort: InventoryReportOrderColumn,
    browseNavController: NavHostController,
    canViewSupplier: Boolean,
) {
    // Column with 10 dp gaps between the filter row and the table.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // In the compact layout this row is skipped and the table starts right under the top bar.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f lets the filters take the width left over after the action buttons.
                InventoryReportTopFilters(
                    modifier = Modifier.weight(1f),
                    state = topFiltersState.value,
                    type = displayTypeState.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onTopFiltersChange = remember(viewModel) { viewModel::onTopFiltersChange },
                    onTopFilterSelect = remember(viewModel) { viewModel::onTopFilterSelect },
                )
                // showAll = false builds the buttons with dropdownMenu false; the sort lambda goes
                // through sortColumnSelected to updateOrderColumn.
                InventoryReportActionButtons(
                    showAll = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    reportSorts = reportSorts,
                    currentSort = currentSort,
                    onSortColumn = remember(viewModel) {
                        { column: OrderColumn -> sortColumnSelected(viewModel, column) }
                    },
                )
            }
        }
        // rememberLazyListState is saveable, so the scroll position survives recomposition and
        // recreation.
        val tableState = rememberLazyListState()
        // Rows are keyed by productId once loaded and by their index while still a placeholder, as
        // set up by the Table wrapper. The localized report name is also passed on as the
        // empty-list title.
        Table(
            modifier = Modifier.fillMaxSize(),
            pagingItems = report,
            key = remember { { item: InventoryReportItemResponse -> reportItemKey(item) } },
            columns = reportColumns.toMutableList(),
            viewType = ListViewType.TABLE,
            refreshing = remember(report) { report::refresh },
            onRetry = remember(report) { report::retry },
            state = tableState,
            header = { scope -> reportTableHeader(reportColumns, scope) },
            item = { scope, index, item ->
                reportTableRow(browseNavController, canViewSupplier, scope, index, item)
            },
            footer = { scope ->
                reportTableFooter(reportColumns, totalLabel, viewModel, scope)
            },
            title = stringResource(TextKey.inventory_report),
        )
    }
}

/**
 * Width in dp of the spinner dropdown in InventoryDisplaySelectorContent.
 */
private const val DISPLAY_TYPES_DROPDOWN_WIDTH = 270

/**
 * Replaces only the two dates; a state with project 5, for example, still has project 5 after a
 * new range is picked.
 */
private fun onDateRangeSelected(
    topFilters: SourceDetailFilterState,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    start: LocalDate,
    end: LocalDate
) {
    onFiltersChange(topFilters.copy(startDate = start, endDate = end))
}

/**
 * The source product id and name are written into projectId and projectName through the local copy
 * overload.
 */
private fun onSourceSelected(
    topFilters: SourceDetailFilterState,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    id: Long,
    name: String
) {
    onFiltersChange(topFilters.copy(sourceProductId = id, sourceProductName = name))
}

// Display-type slot of the top filters bar.
@Composable
private fun InventoryReportTopFiltersDisplaySelector(
    modifier: Modifier,
    displayType: InventoryReportDisplayType,
    onDisplayTypeChange: (InventoryReportDisplayType) -> Unit
) {
    // Positional pass-through to InventoryDisplaySelector.
    InventoryDisplaySelector(modifier, displayType, onDisplayTypeChange)
}

private fun onListViewTypeSelected(type: ListViewType) {
    // Switching the list view type has no effect on this report.
}

// Spinner drawn by the display-type selector.
@Composable
private fun InventoryDisplaySelectorContent(
    items: EnumEntries<InventoryReportDisplayType>,
    selectedIndex: Int,
    onSelected: (InventoryReportDisplayType) -> Unit
) {
    // Remembered per onSelected so the spinner gets a stable callback; the index argument is
    // ignored.
    val onItemSelected = remember(onSelected) {
        { item: InventoryReportDisplayType, _: Int -> onSelected(item) }
    }
    // Both the selected item and the dropdown rows show the enum constant's name, for example
    // REORDER_POINT, not the localized text from title().
    Spinner(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp),
        dropdownModifier = Modifier.width(DISPLAY_TYPES_DROPDOWN_WIDTH.dp),
        items = items,
        selectedIndex = selectedIndex,
        onItemSelected = onItemSelected,
        selectedItemFactory = { item, _ -> Text(text = item.name) },
        dropdownItemFactory = { item, _ -> Text(text = item.name) }
    )
}

/**
 * Narrowing cast: an OrderColumn that is not an InventoryReportOrderColumn throws
 * ClassCastException.
 */
private fun onInventoryReportSortSelected(viewModel: InventoryReportViewModel, it: OrderColumn) {
    viewModel.updateOrderColumn(it as InventoryReportOrderColumn)
}

// Stable key of a report row
private fun inventoryReportItemKey(it: InventoryReportItemResponse): Any = it.productId

/**
 * One header cell per visible column, in reportColumns order. Only the final cell gets isLast, so
 * when LastSupplier is removed the flag moves to whichever column is last.
 */
@Composable
private fun InventoryReportHeader(reportColumns: List<InventoryReportColumn>, tableScope: RowScope) {
    reportColumns.forEachIndexed { index, it ->
        tableScope.HeaderColumnContent(
            column = it,
            isLast = index == reportColumns.lastIndex
        )
    }
}

/**
 * Emits one row's cells in a fixed sequence. The header follows reportColumns, so the cells line
 * up with it only while this sequence matches the order of the InventoryReportColumn entries.
 */
@Composable
private fun InventoryReportRowColumns(index: Int, item: InventoryReportItemResponse, browseNavController: NavHostController, canViewSupplier: Boolean, rowScope: RowScope) {
    // Row numbers are 1-based from the paging index: index 0 shows 1.
    rowScope.RowColumnTextContent(value = (index + 1).toString(), column = InventoryReportColumn.RowNumber)
    // Codes are zero-padded to six characters, so 42 becomes 000042; longer codes are kept whole.
    rowScope.RowColumnTextContent(
        value = item.code.toString().padStart(6, '0'),
        column = InventoryReportColumn.Code
    )
    rowScope.RowColumnTextContent(value = item.barcode, column = InventoryReportColumn.Barcode)
    rowScope.RowColumnTextContent(value = item.productCode, column = InventoryReportColumn.ProductCode)
    rowScope.RowColumnTextContent(value = item.category, column = InventoryReportColumn.Category)
    // The name cell is a link that navigates to the product view for this row's productId.
    rowScope.RowColumnLinkContent(
        value = item.name,
        column = InventoryReportColumn.Name,
        onTap = { browseNavController.navigate(Routes.ProductView(item.productId)) },
    )
    // Money columns go through formatCurrency and quantity columns through formatDecimal.
    rowScope.RowColumnTextContent(
        value = item.salesPrice.formatCurrency(),
        column = InventoryReportColumn.SalesPrice
    )
    rowScope.RowColumnTextContent(
        value = item.averageSalesPrice.formatCurrency(),
        column = InventoryReportColumn.AverageSalesPrice
    )
    rowScope.RowColumnTextContent(
        value = item.purchaseCost.formatCurrency(),
        column = InventoryReportColumn.PurchaseCost
    )
    rowScope.RowColumnTextContent(
        value = item.averagePurchasePrice.formatCurrency(),
        column = InventoryReportColumn.AveragePurchasePrice
    )
    rowScope.RowColumnTextContent(value = item.openingAmount.formatCurrency(), column = InventoryReportColumn.OpeningAmount)
    rowScope.RowColumnTextContent(value = item.unit, column = InventoryReportColumn.Unit)
    rowScope.RowColumnTextContent(value = item.openingQuantity.formatDecimal(), column = InventoryReportColumn.OpeningQuantity)
    rowScope.RowColumnTextContent(value = item.increase.formatDecimal(), column = InventoryReportColumn.Increase)
    rowScope.RowColumnTextContent(value = item.decrease.formatDecimal(), column = InventoryReportColumn.Decrease)
    rowScope.RowColumnTextContent(value = item.quantity.formatDecimal(), column = InventoryReportColumn.Quantity)
    // Filled only when the item has a sub-unit, as the formatted quantity, a space and the
    // sub-unit name; otherwise the cell is empty.
    rowScope.RowColumnTextContent(
        value = if (item.hasSubUnit) "${item.subUnitQuantity.formatDecimal()} ${item.subUnit}" else "",
        column = InventoryReportColumn.SubUnitQuantity
    )
    rowScope.RowColumnTextContent(value = item.inTransit.formatDecimal(), column = InventoryReportColumn.InTransit)
    rowScope.RowColumnTextContent(value = item.reorderPoint.formatDecimal(), column = InventoryReportColumn.ReorderPoint)
    rowScope.RowColumnTextContent(value = item.minimumOrder.formatDecimal(), column = InventoryReportColumn.MinimumOrder)
    // Uses the same permission flag as reportColumns, so the row drops this cell exactly when the
    // header drops the LastSupplier column.
    if (canViewSupplier) rowScope.RowColumnTextContent(
        value = item.lastSupplier,
        column = InventoryReportColumn.LastSupplier
    )
    rowScope.RowColumnTextContent(
        value = item.averagePrice.formatCurrency(),
        column = InventoryReportColumn.AveragePrice
    )
    // Amount is also the only column that gets a value total in the footer.
    rowScope.RowColumnTextContent(
        value = item.amount.formatCurrency(),
        column = InventoryReportColumn.Amount,
        isBold = true
    )
}

/**
 * App bar titled with the report name; back pops the browse navigation stack, and the actions slot
 * holds the filter and options buttons.
 */
@Composable
private fun InventoryReportTopBar(browseNavController: NavHostController, isCompactWidth: Boolean, showCompactFilters: MutableState<Boolean>, datePickerExpanded: MutableState<Boolean>, businessValue: BusinessValue, viewModel: InventoryReportViewModel, showFilterSheet: MutableState<Boolean>, showSort: MutableState<Boolean>, reportSorts: List<InventoryReportSort>, currentSort: InventoryReportOrderColumn, topFilters: MutableState<SourceDetailFilterState>, displayType: MutableState<InventoryReportDisplayType>, isExcelLoading: MutableState<Boolean>, isPrintLoading: MutableState<PrintType?>, popupMenuItems: List<PopUpMenuItem>, showMenu: MutableState<Boolean>) {
    AppBar(
        title = stringResource(TextKey.inventory_report),
        showBackButton = true,
        onNavigationIconClick = {
            browseNavController.navigateUp()
        },
    ) {
        InventoryReportTopBarActions(isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, reportSorts, currentSort, topFilters, displayType, isExcelLoading, isPrintLoading, popupMenuItems, showMenu)
    }
}

/**
 * Rows are never shown as selected; the RowScope from RowContent is the receiver the cell helpers
 * attach to.
 */
@Composable
private fun InventoryReportRow(browseNavController: NavHostController, canViewSupplier: Boolean, table: ReorderableCollectionItemScope, index: Int, item: InventoryReportItemResponse) {
    RowContent(isSelected = false) {
        InventoryReportRowColumns(index, item, browseNavController, canViewSupplier, this)
    }
}

/**
 * Footer row with one cell per visible column: the total label in the AveragePrice cell, the
 * formatted view-model totalAmount in the Amount cell, and empty strings elsewhere. Reading
 * totalAmount.value recomposes the footer when the total changes.
 */
@Composable
private fun InventoryReportFooter(reportColumns: List<InventoryReportColumn>, totalLabel: String, viewModel: InventoryReportViewModel, tableScope: RowScope) {
    reportColumns.forEach { it ->
        val value: String = when (it) {
            InventoryReportColumn.AveragePrice -> totalLabel
            InventoryReportColumn.Amount -> viewModel.totalAmount.value.formatCurrency()
            else -> ""
        }

        tableScope.RowColumnTextContent(
            value = value,
            column = it,
            isBold = it == InventoryReportColumn.Amount
        )
    }
}

// Call forms of this file, handed on to the settled components and to this file's own pieces.

private fun InventoryReportViewModel.applyFilters(values: Map<Filter, FilterMutableItem>) =
    updateColumnFilters(values.mapKeys { it.key as InventoryReportFilter }.toMutableMap())

// The print type is kept by the screen for HandlePrintState; the request needs the page and columns.
private fun InventoryReportViewModel.getPdfByteArray(type: PrintType, pageType: PageType, columns: List<PrintColumn>) =
    print(pageType, columns)

/**
 * Maps selectedColumns onto the view model's printColumnList parameter name.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
private fun InventoryReportViewModel.print(pageType: PageType, selectedColumns: List<PrintColumn>) =
    print(pageType = pageType, printColumnList = selectedColumns)

/**
 * Name used by the compact menu; forwards to updateFilters.
 */
private fun InventoryReportViewModel.updateTopFilters(value: SourceDetailFilterState) = updateFilters(value)

/**
 * Name used by the wide row; forwards to updateFilters.
 */
private fun InventoryReportViewModel.onTopFiltersChange(value: SourceDetailFilterState) = updateFilters(value)

/**
 * Wide-row name for updateDisplayType.
 */
private fun InventoryReportViewModel.onTopFilterSelect(value: InventoryReportDisplayType) = updateDisplayType(value)

/**
 * Writes the source product into projectId and projectName.
 */
private fun SourceDetailFilterState.copy(sourceProductId: Long, sourceProductName: String) =
    copy(projectId = sourceProductId, projectName = sourceProductName)

/**
 * Wide-row name for onInventoryReportSortSelected.
 */
private fun sortColumnSelected(viewModel: InventoryReportViewModel, column: OrderColumn) =
    onInventoryReportSortSelected(viewModel, column)

/**
 * Delegates to inventoryReportItemKey, which yields the productId.
 */
private fun reportItemKey(item: InventoryReportItemResponse): Any = inventoryReportItemKey(item)

/**
 * Header slot adapter for the table.
 */
@Composable
private fun reportTableHeader(reportColumns: List<InventoryReportColumn>, scope: RowScope) =
    InventoryReportHeader(reportColumns, scope)

/**
 * Row slot adapter; the scope is passed through as the table argument.
 */
@Composable
private fun reportTableRow(
    browseNavController: NavHostController,
    canViewSupplier: Boolean,
    scope: ReorderableCollectionItemScope,
    index: Int,
    item: InventoryReportItemResponse,
) = InventoryReportRow(browseNavController, canViewSupplier, scope, index, item)

/**
 * Footer slot adapter for the table.
 */
@Composable
private fun reportTableFooter(reportColumns: List<InventoryReportColumn>, totalLabel: String, viewModel: InventoryReportViewModel, scope: RowScope) =
    InventoryReportFooter(reportColumns, totalLabel, viewModel, scope)

/**
 * Wraps the popup item constructor: hasPermission becomes enabled and onClick becomes action,
 * while order and id are passed as given.
 */
private fun PopUpMenuItem(
    order: Int,
    id: PopUpItem,
    label: String,
    icon: ImageVector,
    color: Color,
    iconColor: Color,
    onClick: () -> Unit,
    hasPermission: Boolean,
) = PopUpMenuItem(order = order, id = id, label = label, icon = icon, color = color, iconColor = iconColor, enabled = hasPermission, action = onClick)

/**
 * Renames the sheet's arguments to show, filterList, filter and onFilterChange.
 */
@Composable
private fun FilterBottomSheet(
    showFilterSheet: MutableState<Boolean>,
    filters: List<Filter>,
    filterConfigs: Map<Filter, FilterMutableItem>,
    onApply: (Map<Filter, FilterMutableItem>) -> Unit,
) = FilterBottomSheet(show = showFilterSheet, filterList = filters, filter = filterConfigs, onFilterChange = onApply)

// Columns whose print id is excluded are not offered for print.
@Composable
private fun PrintBottomSheet(
    showSheet: MutableState<Boolean>,
    columns: List<TableColumn>,
    selectedColumnsPref: String,
    selectedPageTypePref: String,
    defaultPageType: String,
    excludedFromPrintColumnIds: Set<Int>,
    isLoading: PrintType?,
    onConfirm: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(
    show = showSheet,
    columns = columns.filter { it.printId == null || it.printId !in excludedFromPrintColumnIds },
    columnsPreferenceKey = selectedColumnsPref,
    pageTypePreferenceKey = selectedPageTypePref,
    defaultPageType = defaultPageType,
    isLoading = isLoading,
    onPrint = onConfirm,
)

/**
 * Renames the callbacks to onDateSelected and onProjectSelected, and filterPopUpMenu to
 * datePickerExpanded.
 */
@Composable
private fun DateRangeProjectFilters(
    modifier: Modifier,
    filterPopUpMenu: MutableState<Boolean>,
    calendarType: CalendarType,
    startDate: LocalDate?,
    endDate: LocalDate?,
    projectId: Long?,
    projectName: String,
    onDateRangeChange: (LocalDate, LocalDate) -> Unit,
    onProjectChange: (Long, String) -> Unit,
    onClearProject: () -> Unit,
    additionalContent: @Composable RowScope.() -> Unit,
) = DateRangeProjectFilters(
    modifier = modifier, datePickerExpanded = filterPopUpMenu, calendarType = calendarType, startDate = startDate,
    endDate = endDate, projectId = projectId, projectName = projectName, onDateSelected = onDateRangeChange,
    onProjectSelected = onProjectChange, onClearProject = onClearProject, additionalContent = additionalContent,
)

/**
 * Maps showSort to showSortMenu, and the view-type names to currentView, onViewChange and
 * listViewTypes.
 */
private fun ViewTabActionConfig(
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<TableSort>,
    currentSort: OrderColumn,
    currentViewType: ListViewType,
    onSortChange: (OrderColumn) -> Unit,
    onViewTypeChange: (ListViewType) -> Unit,
    viewTypeOptions: List<ListViewType>,
) = ViewTabActionConfig(
    showFilters = showFilters, showSortMenu = showSort, sortOptions = sortOptions, currentSort = currentSort,
    currentView = currentViewType, onSortChange = onSortChange, onViewChange = onViewTypeChange,
    listViewTypes = viewTypeOptions,
)

// The compact menu and the wide row call the filters under their own names.
@Composable
private fun InventoryReportTopFilters(
    modifier: Modifier,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    filters: SourceDetailFilterState? = null,
    state: SourceDetailFilterState? = filters,
    displayType: InventoryReportDisplayType? = null,
    type: InventoryReportDisplayType? = displayType,
    onFiltersChanged: ((SourceDetailFilterState) -> Unit)? = null,
    onTopFiltersChange: (SourceDetailFilterState) -> Unit = { onFiltersChanged?.invoke(it) },
    onDisplayTypeChanged: ((InventoryReportDisplayType) -> Unit)? = null,
    onTopFilterSelect: (InventoryReportDisplayType) -> Unit = { onDisplayTypeChanged?.invoke(it) },
) = InventoryReportTopFilters(
    modifier, state ?: SourceDetailFilterState(), type ?: InventoryReportDisplayType.ALL, datePickerExpanded, businessValue,
    onTopFiltersChange, onTopFilterSelect,
)

// The compact menu and the wide row call the buttons under their own names.
@Composable
private fun InventoryReportActionButtons(
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    reportSorts: List<InventoryReportSort>,
    currentSort: InventoryReportOrderColumn,
    isCompact: Boolean = false,
    showAll: Boolean = isCompact,
    onSelectSort: ((OrderColumn) -> Unit)? = null,
    onSortColumn: (OrderColumn) -> Unit = { onSelectSort?.invoke(it) },
) = InventoryReportActionButtons(showAll, showFilterSheet, showSort, reportSorts, currentSort, onSortColumn)

/**
 * Forwards every argument positionally to CompactFiltersMenu.
 */
@Composable
private fun InventoryReportFilterContent(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InventoryReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    reportSorts: List<InventoryReportSort>,
    currentSort: InventoryReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<InventoryReportDisplayType>,
) = CompactFiltersMenu(
    showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, reportSorts, currentSort,
    topFilters, displayType,
)

/**
 * Forwards positionally to InventoryReportHeaderRow; the order must match its parameter list,
 * because several neighbouring parameters share a type and a swap would still compile.
 */
@Composable
private fun InventoryReportTopBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InventoryReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    reportSorts: List<InventoryReportSort>,
    currentSort: InventoryReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<InventoryReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) = InventoryReportHeaderRow(
    isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort,
    reportSorts, currentSort, topFilters, displayType, isExcelLoading, isPrintLoading, popupMenuItems, showMenu,
)

/**
 * isLoading defaults to false, so the sliders button never shows loading.
 */
@Composable
private fun AppBarButton(icon: ImageVector, iconSize: Dp, isLoading: Boolean = false, onClickButton: () -> Unit) =
    AppBarButton(icon = icon, iconSize = iconSize, isLoading = isLoading, onClick = onClickButton)

/**
 * Renames to menuItems, expanded and onDismiss.
 */
@Composable
private fun MyPopupMenu(items: List<PopUpMenuItem>, showPopupMenu: Boolean, onDismissRequest: () -> Unit) =
    MyPopupMenu(menuItems = items, expanded = showPopupMenu, onDismiss = onDismissRequest)

/**
 * showMoreButton is always true for this screen's app bar.
 */
@Composable
private fun AppBar(title: String, showBackButton: Boolean, onNavigationIconClick: () -> Unit, moreButtons: @Composable () -> Unit) =
    AppBar(title = title, showBackButton = showBackButton, onBackClick = onNavigationIconClick, showMoreButton = true, moreButtons = moreButtons)

/**
 * Passes the column as columnConfig.
 */
@Composable
private fun RowScope.HeaderColumnContent(column: TableColumn, isLast: Boolean) =
    HeaderColumnContent(columnConfig = column, isLast = isLast)

// The settled text cell has one weight; the amount cell stands out by its place at the row's end.
@Composable
private fun RowScope.RowColumnTextContent(value: String?, column: TableColumn, isBold: Boolean = false) =
    RowColumnTextContent(text = value, column = column)

/**
 * onTap is passed as onClick and column as columnConfig.
 */
@Composable
private fun RowScope.RowColumnLinkContent(value: String?, column: TableColumn, onTap: () -> Unit) =
    RowColumnLinkContent(text = value, onClick = onTap, columnConfig = column)

/**
 * Adapter onto the shared Table. The key lambda uses peek, which reads an item without triggering
 * a page load, and falls back to the index for placeholders: index 7 holding productId 42 is keyed
 * 42, while an unloaded index 7 is keyed 7. The header, row and footer lambdas receive the
 * component's scope as their scope argument.
 */
@Composable
private fun <T : Any> Table(
    modifier: Modifier,
    pagingItems: LazyPagingItems<T>,
    key: (T) -> Any,
    columns: List<TableColumn>,
    viewType: ListViewType,
    refreshing: () -> Unit,
    onRetry: () -> Unit,
    state: LazyListState,
    header: @Composable (RowScope) -> Unit,
    item: @Composable (ReorderableCollectionItemScope, Int, T) -> Unit,
    footer: @Composable (RowScope) -> Unit,
    title: String,
) = Table(
    modifier = modifier,
    lazyTableState = state,
    list = pagingItems,
    key = { index: Int -> pagingItems.peek(index)?.let(key) ?: index },
    columns = columns.toMutableList(),
    listViewType = viewType,
    onRefresh = refreshing,
    onRetry = onRetry,
    tableHeader = { header(this) },
    tableRow = { index, row -> item(this, index, row) },
    tableFooter = { footer(this) },
    emptyTitle = title,
)
