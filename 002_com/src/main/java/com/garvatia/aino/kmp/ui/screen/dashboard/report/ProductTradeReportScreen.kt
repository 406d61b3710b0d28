/*
 * Builds the sales-by-product or purchases-by-product report screen as a paged table, with
 * filters, sorting, a total row and export to print or Excel. ProductTradeReportScreen gets a view
 * model keyed by the report type, collects its paging flow and holds the UI flags in remembered
 * state. It passes those same state objects through the app bar and the content, so a flag set in
 * one place is read in the other. Child composables read the view model's filter, sort and display
 * state and send changes back to it. The many small private functions near the end map this
 * screen's calls onto the parameter names of the shared components. The date range is seeded once
 * from the financial year, the report is refreshed on every resume after the first, and print and
 * Excel results come back through the view model's state to HandlePrintState and HandleExcelState.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeCircleVertical
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.data.model.ProductTradeReportType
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
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeReportField
import com.garvatia.aino.kmp.ui.model.columns.productTradeFilterOptions
import com.garvatia.aino.kmp.ui.model.columns.productTradeReportColumns
import com.garvatia.aino.kmp.ui.model.columns.productTradeSortOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeSortOption
import org.jetbrains.compose.resources.stringResource
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeFilterOption
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeTableColumn
import androidx.compose.foundation.layout.ColumnScope
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.data.model.ProductTradeReportItemResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.utils.formatDecimal
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.kmp.ui.component.Table
import androidx.compose.ui.text.style.TextOverflow
import com.garvatia.aino.kmp.ui.component.Spinner
import kotlin.enums.EnumEntries
import kotlinx.datetime.LocalDate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.platform.productLogo
import com.garvatia.aino.platform.serviceLogo
/**
 * The view model key includes the report type's name, so SALES and PURCHASES each get their own
 * view model instance, and parametersOf hands that type to its constructor. BusinessValue supplies
 * permissions, the calendar and the financial-year dates. PreferencesFKeys supplies the preference
 * keys under which the print sheet stores its choices.
 */
@Composable
fun ProductTradeReportScreen(
    reportType: ProductTradeReportType,
    viewModel: ProductTradeReportViewModel = koinViewModel(
        key = "product-trade-${reportType.name}",
        parameters = { parametersOf(reportType) },
    ),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // The lazy paging items do three jobs here: the table renders them, the export menu items
    // check their itemCount, and OnResume calls refresh on them.
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    // Read through a delegate, so this composable recomposes when the filters change; the
    // financial-year seeding copies from this value.
    val topFilters by viewModel.filters
    val displayType by viewModel.displayType
    // The sheet, menu and date-picker flags use plain remember and reset when the screen is
    // recreated. The flags that track progress use rememberSaveable, so they survive recreation.
    // These MutableState objects are passed down whole so child composables can set them.
    var showFilterSheet = remember { mutableStateOf(false) }
    var showPrintSheet = remember { mutableStateOf(false) }
    var showSort = remember { mutableStateOf(false) }
    var showCompactFilters = remember { mutableStateOf(false) }
    var showMenu = remember { mutableStateOf(false) }
    var datePickerExpanded = remember { mutableStateOf(false) }
    // Saveable, so the one-time seeding of the date range is not repeated after recreation and
    // does not overwrite a range the user has already changed.
    val initialized = rememberSaveable { mutableStateOf(false) }
    // Saveable, so a recreated screen does not treat its next resume as the first one and skip a
    // needed refresh.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    var printType = remember { mutableStateOf<PrintType?>(null) }
    // A4 landscape stays in effect until the print sheet reports the page type the user chose.
    var pageType = remember { mutableStateOf<PageType?>(PageType.A4_LANDSCAPE) }
    // Holds the print type while a print is running and null otherwise. The overflow button shows
    // loading whenever this is non-null.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    // Compact covers every width up to and including the XL class. On compact widths the top
    // filters move into a dropdown behind a toolbar button; on wider screens they sit in a row
    // above the table.
    val isCompactWidth = isLessThanOrEqualTo(LocalWindowSize.current.width, WindowType.XL)
    val mySnackBar = LocalSnackBarHostState.current
    // These strings are resolved during composition because the menu click lambdas that use them
    // are not composable and cannot call stringResource.
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    val totalLabel = stringResource(TextKey.total)

    // The title also serves as the table's empty-state title.
    val title = reportType.title()
    val permission = reportType.permission()
    // Seeing invoice data needs either of two permissions, the invoice view or the return invoice
    // view, matching the report direction.
    val canViewInvoiceData =
        when (reportType) {
            ProductTradeReportType.SALES ->
                businessValue.accessProfile.hasPermission("sale_invoice.view") ||
                    businessValue.accessProfile.hasPermission("sale_return_invoice.view")
            ProductTradeReportType.PURCHASES ->
                businessValue.accessProfile.hasPermission("purchase_invoice.view") ||
                    businessValue.accessProfile.hasPermission("purchase_return_invoice.view")
        }
    // Both checks must pass. For example, a profile with "reports.sales_by_product" but neither
    // sale invoice permission gets false here, and both export menu items are then disabled.
    val canUseReport = businessValue.accessProfile.hasPermission(permission) && canViewInvoiceData
    // Keyed on reportType, so the columns and the filter and sort options derived from them are
    // rebuilt only when the report type changes, not on every recomposition.
    val columns = remember(reportType) { productTradeReportColumns(reportType) }
    val filterOptions = remember(reportType) { productTradeFilterOptions(columns) }
    val sortOptions = remember(reportType) { productTradeSortOptions(columns) }
    // Unwraps the OrderColumn filter config through two value layers, keeps it only if it is a
    // String, and parses it with valueOf inside runCatching. A missing config, a non-string value
    // or an unknown name all end at CODE_ASC. For example, a stored "UNKNOWN" makes valueOf throw,
    // runCatching returns null, and the sort falls back to CODE_ASC.
    val currentSort =
        viewModel.filterConfigs[ProductTradeReportField.OrderColumn]
            ?.value
            ?.value
            ?.let { value -> value as? String }
            ?.let { value -> runCatching { ProductTradeReportOrderColumn.valueOf(value) }.getOrNull() }
            ?: ProductTradeReportOrderColumn.CODE_ASC
    // The id becomes the item's order in the popup menu. The item is enabled only when
    // canUseReport is true. itemCount counts the items the paging list currently holds, so a
    // report that is still empty or failed to load shows the warning instead of opening the sheet.
    val exportAndPrint = PopUpMenuItem(
        id = 1,
        type = PopUpItem.EXPORT_AND_PRINT,
        name = stringResource(TextKey.export_and_print),
        icon = PhosphorIcons.Regular.Printer,
        iconColor = MaterialTheme.colorScheme.onSurface,
        textColor = MaterialTheme.colorScheme.onSurface,
        isEnabled = canUseReport,
        onClick = {
            if (report.itemCount == 0) {
                // Warns briefly instead of opening a print sheet with no rows to print.
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short,
                )
            } else {
                // This only opens the sheet; the print request is sent from the sheet's callback
                // once the user has picked a print type, page and columns.
                showPrintSheet.value = true
            }
        },
    )
    // Uses the same empty-list guard as printing. Unlike printing, Excel export has no sheet: it
    // asks the view model to export at once, and the result returns through exportExcelData to
    // HandleExcelState.
    val exportToExcel = PopUpMenuItem(
        id = 2,
        type = PopUpItem.EXPORT_TO_EXCEL,
        name = stringResource(TextKey.export_to_excel),
        icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
        iconColor = MaterialTheme.colorScheme.onSurface,
        textColor = MaterialTheme.colorScheme.onSurface,
        isEnabled = canUseReport,
        onClick = {
            if (report.itemCount == 0) {
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short,
                )
            } else {
                viewModel.exportExcel()
            }
        },
    )
    // List order sets the menu order.
    val popupMenuItems = listOf(exportAndPrint, exportToExcel)
    // Reading .value during composition subscribes this screen to the print and Excel results, so
    // each new result recomposes and reaches the handlers below.
    val printData = viewModel.printData.value
    val exportExcelData = viewModel.exportExcelData.value

    // Receives the latest print result together with the print and page types the user chose. It
    // can clear the shared loading state and close the sheet through onDismissSheet.
    HandlePrintState(
        result = printData,
        isLoading = isPrintLoading,
        printType = printType.value,
        pageType = pageType.value,
        onDismissSheet = { showPrintSheet.value = false },
    )
    // Handles the Excel result the same way, through the saveable loading flag that the overflow
    // button also reads.
    HandleExcelState(
        result = exportExcelData,
        isExcelLoading = isExcelLoading,
    )

    // Seed the date range from the financial year only once.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // The guard makes seeding run once. LaunchedEffect restarts whenever the financial-year
        // dates change, but later runs find initialized set and leave the user's filters alone.
        if (!initialized.value) {
            // Builds the top filters from the financial-year start and end dates, passed by
            // position to the data-class copy, with null and an empty string as the two remaining
            // positional arguments.
            viewModel.updateFilters(
                topFilters.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                ),
            )
            // Set only after updateFilters has been called, so a restart of the effect before this
            // point would still seed the range.
            initialized.value = true
        }
    }
    // The first resume only arms the flag; later resumes refresh the report.
    OnResume {
        // For example: the screen opens and the first resume only sets the flag; the user opens a
        // product from a link and comes back, and that second resume refreshes the report so the
        // rows reflect any changes.
        if (shouldRefreshOnNextResume.value) {
            // Refreshing reloads the paging list from its first page, so the table scrolls back
            // through freshly loaded data.
            report.refresh()
        } else {
            // Skipping the first resume avoids reloading right after the initial load has started.
            shouldRefreshOnNextResume.value = true
        }
    }

    // Builds the sheet's config map by looking up each filter option's field with getValue. Every
    // option's field must therefore have an entry in viewModel.filterConfigs, or getValue throws.
    // Edited configs return through updateFilterConfigs, which maps the Filter keys back to report
    // fields.
    FilterBottomSheet(
        sheetState = showFilterSheet,
        filters = filterOptions.map { it as Filter }.toMutableList(),
        filterConfigs = filterOptions.associateWith { filter ->
            viewModel.filterConfigs.getValue(filter.field)
        }.mapKeys { (filter, _) -> filter as Filter }.toMutableMap(),
        updateFilters = { updated ->
            viewModel.updateFilterConfigs(updated)
        },
    )

    // The preference keys are chosen by report type, so sales and purchases each remember their
    // own print column selection and page type. Without a saved value, the sheet falls back to the
    // page type given as the string "A4_LANDSCAPE".
    PrintBottomSheet(
        sheetState = showPrintSheet,
        columns = columns.map { it as TableColumn }.toMutableList(),
        savedPrintColumns = when (reportType) {
            ProductTradeReportType.SALES -> preferencesFKeys.salesByProductPrintColumns
            ProductTradeReportType.PURCHASES -> preferencesFKeys.purchasesByProductPrintColumns
        },
        savePageTypeKey = when (reportType) {
            ProductTradeReportType.SALES -> preferencesFKeys.salesByProductPrintPageType
            ProductTradeReportType.PURCHASES -> preferencesFKeys.purchasesByProductPrintPageType
        },
        defaultPageType = "A4_LANDSCAPE",
        isLoading = isPrintLoading.value,
    ) { selectedPrintType, selectedPageType, selectedColumns ->
        printType.value = selectedPrintType
        // Stored so that HandlePrintState can use the chosen print and page types when the result
        // arrives.
        pageType.value = selectedPageType
        // Goes through the three-argument extension, which passes only the page type and columns
        // to the view model.
        viewModel.print(selectedPrintType, selectedPageType, selectedColumns)
    }

    // The outer column paints the surface colour and applies the portrait top and end padding
    // before the Scaffold takes the full area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The top bar and the content receive the same MutableState objects, including
        // viewModel.filters and viewModel.displayType themselves rather than their current values.
        // A change made in the compact dropdown therefore shows in the wide row, and the reverse,
        // without any extra state.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                ProductTradeReportAppBar(
                    title, browseNavController, isCompactWidth, showCompactFilters, datePickerExpanded, businessValue,
                    viewModel, showFilterSheet, showSort, sortOptions, currentSort, viewModel.filters, viewModel.displayType,
                    isExcelLoading, isPrintLoading, popupMenuItems, showMenu,
                )
            },
        ) { paddingValues ->
            ProductTradeReportContent(
                title, datePickerExpanded, businessValue, isCompactWidth, columns, totalLabel, viewModel, paddingValues,
                showFilterSheet, showSort, sortOptions, currentSort, report, viewModel.filters, viewModel.displayType,
                browseNavController,
            )
        }
    }
}

/**
 * Each callback copies the current filter state, changes only the fields it concerns, and sends
 * the whole new state up. For example, picking a project keeps the chosen dates, and clearing the
 * project sets the id to null and the name to empty while keeping the dates.
 */
@Composable
private fun ProductTradeTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    displayType: ProductTradeReportDisplayType,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    onDisplayTypeChange: (ProductTradeReportDisplayType) -> Unit,
) {
    // The display-type selector is embedded as extra content at a fixed 300 by 58 dp, so it lines
    // up with the date and project controls in both the wide row and the compact column.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        selectedProjectId = topFilters.projectId,
        selectedProjectName = topFilters.projectName,
        onDateChange = { start, end ->
            onFiltersChange(topFilters.copy(startDate = start, endDate = end))
        },
        onProjectChange = { projectId, projectName ->
            onFiltersChange(topFilters.copy(projectId = projectId, projectName = projectName))
        },
        onClearProject = {
            onFiltersChange(topFilters.copy(projectId = null, projectName = ""))
        },
        showProjectText = true,
        extraContent = {
            ProductTradeDisplaySelector(
                modifier = Modifier.size(300.dp, 58.dp),
                selected = displayType,
                onSelected = onDisplayTypeChange,
            )
        },
    )
}

/**
 * When dropdownMenu is true the buttons are shown as a dropdown; otherwise they sit inline. The
 * view type is fixed to TABLE, and TABLE is the only visible type, so the type-change callback
 * does nothing.
 */
@Composable
private fun ProductTradeActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    onSortChange: (OrderColumn) -> Unit,
) {
    // The config wraps the shared filter and sort flags, so toggling them here opens the same
    // filter sheet and sort menu as the screen's other controls.
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilters = showFilters,
            showSort = showSort,
            // The config takes the options as generic table sorts.
            sortOptions = sortOptions.map { it as TableSort }.toMutableList(),
            currentSort = currentSort,
            viewType = ListViewType.TABLE,
            onSortChange = onSortChange,
            onTypeChange = {},
            visibleTypes = mutableListOf(ListViewType.TABLE),
        ),
    )
}

/**
 * Draws a flat segmented control with a sliding underline, one equal-width segment per display
 * type, with the current type's segment highlighted.
 */
@Composable
private fun ProductTradeDisplaySelector(
    modifier: Modifier,
    selected: ProductTradeReportDisplayType,
    onSelected: (ProductTradeReportDisplayType) -> Unit,
) {
    // The when blocks below cover ALL, PRODUCTS and SERVICES with no else branch, so this list
    // holds exactly those three entries, in declaration order.
    val items = ProductTradeReportDisplayType.entries
    // indexOf returns -1 when no entry matches, and coerceAtLeast turns that into 0, so the
    // underline and highlight then fall on the first segment.
    val selectedIndex = items.indexOf(selected).coerceAtLeast(0)

    Surface(
        modifier = modifier.heightIn(min = 58.dp),
        shape = RoundedCornerShape(15.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        // BoxWithConstraints exposes the width left after the padding, which sets the segment
        // width and the underline's position.
        BoxWithConstraints(
            modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 2.dp),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // For example, the 300 dp selector minus 4 dp of padding on each side leaves 292 dp,
            // so each of the three segments is about 97.3 dp wide. The underline for the third
            // segment (index 2) then sits at about 194.7 dp.
            val itemWidth = maxWidth / items.size
            // Animates the move, so changing the selection slides the underline instead of making
            // it jump.
            val indicatorOffset by animateDpAsState(
                targetValue = itemWidth * selectedIndex,
                label = "product_trade_display_selector_indicator",
            )
            // The 2 dp underline is aligned bottom-start and then offset, so its position comes
            // from the animated offset alone and not from the content alignment.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = indicatorOffset)
                    .width(itemWidth)
                    .height(2.dp)
                    .background(MaterialTheme.colorScheme.primary),
            )
            // Every segment gets weight 1f, so the segments match the itemWidth used for the
            // underline; unequal weights would put the underline out of line with the segments.
            Row(modifier = Modifier.fillMaxWidth()) {
                items.forEachIndexed { index, item ->
                    FlatSegmentedButtonItem(
                        text = stringResource(item.titleRes()),
                        selected = index == selectedIndex,
                        icon = item.icon(),
                        modifier = Modifier.weight(1f),
                        onClick = { onSelected(item) },
                    )
                }
            }
        }
    }
}

// Title and permission helpers for the report types and display types,
// plus small state readers and callbacks used by the screen.

@Composable
private fun ProductTradeReportDisplayType.title(): String {
    // Titles for the spinner form of the selector; they use the same text keys as titleRes.
    return when (this) {
        ProductTradeReportDisplayType.ALL -> stringResource(TextKey.all)
        ProductTradeReportDisplayType.PRODUCTS -> stringResource(TextKey.product)
        ProductTradeReportDisplayType.SERVICES -> stringResource(TextKey.service)
    }
}

@Composable
private fun ProductTradeReportType.title(): String {
    // The screen's title, which also serves as the table's empty-state title.
    return when (this) {
        ProductTradeReportType.SALES -> stringResource(TextKey.sales_by_product)
        ProductTradeReportType.PURCHASES -> stringResource(TextKey.purchases_by_product)
    }
}

/**
 * These permission names are checked together with the invoice permissions in canUseReport.
 */
private fun ProductTradeReportType.permission(): String {
    return when (this) {
        ProductTradeReportType.SALES -> "reports.sales_by_product"
        ProductTradeReportType.PURCHASES -> "reports.purchases_by_product"
    }
}

private fun readTopFilters(topFilters: MutableState<SourceDetailFilterState>): SourceDetailFilterState {
    return topFilters.value
}

private fun readDisplayType(displayType: MutableState<ProductTradeReportDisplayType>): ProductTradeReportDisplayType {
    return displayType.value
}

/**
 * first throws NoSuchElementException when no column has the field. Every cell in a row looks up
 * its column this way, so each report type's column list must include every field the row renders.
 */
private fun findColumn(columns: List<ProductTradeTableColumn>, field: ProductTradeReportField): ProductTradeTableColumn {
    return columns.first { it.field == field }
}

/**
 * Turns the sheet's Filter keys back into report fields by casting each key to
 * ProductTradeFilterOption. The keys come from filterOptions, so the cast matches them. If two
 * keys carry the same field, the later one overwrites the earlier.
 */
private fun onColumnFiltersUpdated(viewModel: ProductTradeReportViewModel, updated: Map<Filter, FilterMutableItem>) {
    val destination = mutableMapOf<ProductTradeReportField, FilterMutableItem>()

    updated.entries.forEach { (filter, value) ->
        destination[(filter as ProductTradeFilterOption).field] = value
    }

    viewModel.updateColumnFilters(destination)
}

private fun onPrintRequested(printType: MutableState<PrintType>, pageType: MutableState<PageType?>, viewModel: ProductTradeReportViewModel, type: PrintType, selectedPageType: PageType, selectedColumns: List<PrintColumn>) {
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, selectedColumns)
}

/**
 * Narrows the generic OrderColumn to the report's own enum; the sort options built from the
 * columns supply values of that type.
 */
private fun onOrderColumnSelected(viewModel: ProductTradeReportViewModel, column: OrderColumn) {
    viewModel.updateOrderColumn(column as ProductTradeReportOrderColumn)
}

// Compact filter panel: top filters plus the action buttons, stacked in a fixed-width column.
@Composable
private fun ColumnScope.ProductTradeReportFilterColumn(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ProductTradeReportDisplayType>,
) {
    // The fixed 300 dp width matches the display selector inside it, so the dropdown keeps a
    // stable width whatever the screen size.
    Column(
        modifier = Modifier.padding(12.dp).width(300.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Date and project changes reach updateFilters through applyFilters, and display-type
        // changes go to updateDisplayType. Both pass through the default forwarding lambdas of the
        // ProductTradeTopFilters overload near the end of the file.
        ProductTradeTopFilters(
            modifier = Modifier.fillMaxWidth(),
            topFilters = topFilters.value,
            displayType = displayType.value,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            onApplyFilters = viewModel::applyFilters,
            onResetFilters = viewModel::updateDisplayType,
        )

        // isCompact true also makes showOptionMenu true by default, so inside this dropdown the
        // action buttons appear in their dropdown form.
        ProductTradeActionButtons(
            isCompact = true,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            sortOptions = sortOptions,
            currentSort = currentSort,
            onSortSelected = { column ->
                viewModel.updateOrderColumn(column)
            },
        )
    }
}

@Composable
private fun ProductTradeReportDropdownMenu(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ProductTradeReportDisplayType>,
) {
    // The menu is open while showCompactFilters is true, and dismissing it clears the flag. The
    // toolbar's sliders button is what sets it.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = { showCompactFilters.value = false },
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // The filter column is composed inside the menu's column scope, as its ColumnScope
        // receiver requires.
        ProductTradeReportFilterColumn(
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            viewModel = viewModel,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            sortOptions = sortOptions,
            currentSort = currentSort,
            topFilters = topFilters,
            displayType = displayType,
        )
    }
}

// Action row of the report toolbar: the compact filter button and the overflow menu button.
@Composable
private fun ProductTradeReportActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ProductTradeReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<*>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    // Items are top-aligned so the dropdowns anchored below each button open from the same line.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // topbar action buttons
        if (isCompactWidth) {
            // The Box anchors the compact filter dropdown to the sliders button that opens it.
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    onClick = { showCompactFilters.value = true },
                    iconSize = 18.dp
                )

                // Replaces the theme's extraSmall shape with 20 dp corners for everything composed
                // inside, which covers the compact filter dropdown.
                MaterialTheme(shapes = MaterialTheme.shapes.copy(
                    extraSmall = RoundedCornerShape(20.dp)
                )) {
                    ProductTradeReportFilters(
                        showCompactFilters, datePickerExpanded, businessValue,
                        viewModel, showFilterSheet, showSort,
                        sortOptions, currentSort, topFilters, displayType
                    )
                }
            }
        }

        Box(contentAlignment = Alignment.TopStart) {
            // The overflow button shows loading while an Excel export runs or while any print type
            // is pending, which tells the user an export is in progress.
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                onClick = { showMenu.value = true },
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                iconSize = 20.dp,
            )
            // The menu lists export-and-print then export-to-Excel, in the order of
            // popupMenuItems; each item's enabled state comes from canUseReport.
            MyPopupMenu(
                menuItems = popupMenuItems,
                expanded = showMenu.value,
                onDismiss = { showMenu.value = false },
            )
        }
    }
}

/**
 * The back button calls navigateUp on the browse navigation controller. The actions are built by
 * appBarActions from the same shared state the content uses.
 */
@Composable
internal fun ProductTradeReportAppBar(
    title: String,
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    downloadItems: List<PopUpMenuItem>,
    showDownloadMenu: MutableState<Boolean>
) {
    // Passes the actions as the app bar's extra buttons, with the more-button slot turned on by
    // the AppBar wrapper below.
    AppBar(
        title = title,
        showBackButton = true,
        onBackClick = { browseNavController.navigateUp() },
        actions = {
            appBarActions(
                isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel,
                showFilterSheet, showSort, sortOptions, currentSort, topFilters, displayType,
                isExcelLoading, isPrintLoading, downloadItems, showDownloadMenu
            )
        }
    )
}

/**
 * Puts the total label in the TradeQuantity cell, puts the view model's trade and return totals,
 * formatted as currency, in the two amount cells, and leaves every other cell blank, so the totals
 * line up under their columns.
 */
@Composable
private fun RowScope.ProductTradeReportTotalRow(
    columns: List<ProductTradeTableColumn>,
    totalLabel: String,
    viewModel: ProductTradeReportViewModel
) {
    // The totals are read from the view model's state during composition, so the footer updates
    // when the view model changes them.
    columns.forEach { column ->
        val value = when (column.field) {
            ProductTradeReportField.TradeQuantity -> totalLabel
            ProductTradeReportField.TradeAmount -> viewModel.totalTradeAmount.value.formatCurrency()
            ProductTradeReportField.ReturnAmount -> viewModel.totalReturnAmount.value.formatCurrency()
            else -> ""
        }
        RowColumnTextContent(
            text = value,
            column = column,
            isLastColumn = column == columns.last()
        )
    }
}

@Composable
private fun RowScope.ProductTradeReportHeaderRow(
    columns: List<ProductTradeTableColumn>
) {
    // Only the final header cell is marked last, by comparing its index with lastIndex.
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            column = column,
            isLastColumn = index == columns.lastIndex
        )
    }
}

/**
 * Renders one report row, with a cell for each field, in a fixed order that must match the column
 * list. The cells are looked up by field, so each cell takes its column's width and settings.
 */
@Composable
private fun ReorderableCollectionItemScope.ProductTradeReportReorderableItem(
    browseNavController: NavHostController,
    columns: List<ProductTradeTableColumn>,
    index: Int,
    item: ProductTradeReportItemResponse
) {
    // Rows are never shown as dragged or selected here, since the table does not reorder.
    RowContent(
        isDragging = false
    ) {
        // The row number is 1-based: the first row (index 0) shows "1". It counts by position, so
        // it follows the current sort.
        RowColumnTextContent(
            text = (index + 1).toString(),
            column = productTradeReportColumn(columns, ProductTradeReportField.RowNumber)
        )
        // The code is zero-padded to six digits; for example, code 42 shows as "000042", and
        // longer codes are unchanged. Both the code and the name open the product view for the
        // row's productId.
        RowColumnLinkContent(
            text = item.code.toString().padStart(6, '0'),
            onClick = { browseNavController.navigate(Routes.ProductView(item.productId)) },
            column = productTradeReportColumn(columns, ProductTradeReportField.Code)
        )
        RowColumnTextContent(
            text = item.category,
            column = productTradeReportColumn(columns, ProductTradeReportField.Category)
        )
        RowColumnLinkContent(
            text = item.name,
            onClick = { browseNavController.navigate(Routes.ProductView(item.productId)) },
            column = productTradeReportColumn(columns, ProductTradeReportField.Name)
        )
        RowColumnTextContent(
            text = item.productCode,
            column = productTradeReportColumn(columns, ProductTradeReportField.ProductCode)
        )
        RowColumnTextContent(
            text = item.unit,
            column = productTradeReportColumn(columns, ProductTradeReportField.Unit)
        )
        // Quantities go through formatDecimal, while the amounts and the average price go through
        // formatCurrency.
        RowColumnTextContent(
            text = formatDecimal(item.tradeQuantity),
            column = productTradeReportColumn(columns, ProductTradeReportField.TradeQuantity)
        )
        RowColumnTextContent(
            text = item.tradeAmount.formatCurrency(),
            column = productTradeReportColumn(columns, ProductTradeReportField.TradeAmount)
        )
        RowColumnTextContent(
            text = formatDecimal(item.returnQuantity),
            column = productTradeReportColumn(columns, ProductTradeReportField.ReturnQuantity)
        )
        RowColumnTextContent(
            text = item.returnAmount.formatCurrency(),
            column = productTradeReportColumn(columns, ProductTradeReportField.ReturnAmount)
        )
        // The average price cell is flagged as the last column, which closes off the row.
        RowColumnTextContent(
            text = item.averagePrice.formatCurrency(),
            column = productTradeReportColumn(columns, ProductTradeReportField.AveragePrice),
            isLastColumn = true
        )
    }
}

// Stable key for the table rows.
private fun itemKey(item: ProductTradeReportItemResponse): Any = item.productId

// Report body: a filter row shown on wide layouts, then the paged trade table with its header,
// row and footer content.
@Composable
private fun ProductTradeReportContent(
    title: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    isCompactWidth: Boolean,
    columns: List<ProductTradeTableColumn>,
    totalLabel: String,
    viewModel: ProductTradeReportViewModel,
    paddingValues: PaddingValues,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    report: LazyPagingItems<ProductTradeReportItemResponse>,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ProductTradeReportDisplayType>,
    browseNavController: NavHostController,
) {
    // The paddingValues from the Scaffold keep the content clear of the top bar; spacedBy puts 10
    // dp between the filter row and the table.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // On compact widths the filters live in the toolbar dropdown instead, so this row is left
        // out and the table gets the space.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each callback is remembered per view model, so the function reference keeps the
                // same identity across recompositions instead of a new lambda being passed every
                // time.
                ProductTradeTopFilters(
                    modifier = Modifier.weight(1f),
                    topFilters = topFilters.value,
                    displayType = displayType.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onTopFiltersChange = remember(viewModel) { viewModel::updateTopFilters },
                    onDisplayTypeChange = remember(viewModel) { viewModel::setDisplayType },
                )
                
                // showOptionMenu false keeps the filter and sort buttons inline in this wide row.
                ProductTradeActionButtons(
                    showOptionMenu = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    sortOptions = sortOptions,
                    currentSort = currentSort,
                    onSortColumnSelected = remember(viewModel) { { column -> onSortColumnSelected(viewModel, column) } },
                )
            }
        }

        // The scroll state is remembered, so the table keeps its scroll position across
        // recompositions.
        val tableState = rememberLazyListState()
        // Remembered with no keys, so the table always receives the same lambda. It keys rows by
        // productId through rowKeyOf and itemKey.
        val getItemId = remember<(ProductTradeReportItemResponse) -> Any> {
            { report -> rowKeyOf(report) }
        }

        // onFetchMore is bound to retry and onRefresh to refresh on the paging items. Header, row
        // and footer content are adapted to the table's slots through tableHeaderCells,
        // tableRowContent and tableFooter.
        Table(
            modifier = Modifier.fillMaxSize(),
            items = report,
            getItemId = getItemId,
            columnList = columns.map { it as TableColumn }.toMutableList(),
            viewType = ListViewType.TABLE,
            tableState = tableState,
            onFetchMore = remember(report) { report::retry },
            onRefresh = remember(report) { report::refresh },
            tableHeaderContent = { tableHeaderCells(columns, this) },
            rowContent = { index, report ->
                tableRowContent(
                    index = index,
                    columns = columns,
                    report = report,
                    browseNavController = browseNavController
                )
            },
            bottomContent = {
                tableFooter(
                    columns = columns,
                    totalLabel = totalLabel,
                    viewModel = viewModel,
                    scope = this
                )
            },
            title = title
        )
        }
    }

private fun onDateRangeSelected(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    onFiltersChange(
        topFilters.copy(
            startDate = start,
            endDate = end,
        ),
    )
}

private fun onSourceSelected(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String,
) {
    onFiltersChange(
        topFilters.copy(
            selectedSourceId = id,
            selectedSourceName = name,
        ),
    )
}

@Composable
private fun topFiltersDisplayType(
    modifier: Modifier,
    displayType: ProductTradeReportDisplayType,
    onDisplayTypeChange: (ProductTradeReportDisplayType) -> Unit,
) {
    ProductTradeDisplaySelector(
        modifier = modifier,
        selected = displayType,
        onSelected = onDisplayTypeChange,
    )
}

private fun onListViewTypeChange(listViewType: ListViewType) = Unit

// Spinner content of the display-type selector.
@Composable
private fun ProductTradeDisplaySelectorContent(
    items: EnumEntries<ProductTradeReportDisplayType>,
    selectedIndex: Int,
    onSelected: (ProductTradeReportDisplayType) -> Unit,
) {
    Spinner(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        menuModifier = Modifier.width(270.dp),
        items = items,
        selectedIndex = selectedIndex,
        onSelected = remember(onSelected) {
            { type: ProductTradeReportDisplayType, _: Int -> onSelected(type) }
        },
        labelContent = { _, item ->
            Text(
                text = item.title(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        itemContent = { _, item ->
            Text(
                text = item.title(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
    )
}

// Call forms of this file, handed on to the settled components and to this file's own pieces.

private typealias ReportDisplayType = ProductTradeReportDisplayType

/**
 * Lets the filter sheet's callback hand its Filter-keyed map to the view model; the keys are
 * converted to fields in onColumnFiltersUpdated.
 */
private fun ProductTradeReportViewModel.updateFilterConfigs(updated: Map<Filter, FilterMutableItem>) =
    onColumnFiltersUpdated(this, updated)

// The print type is kept by the screen for HandlePrintState; the request needs the page and columns.
private fun ProductTradeReportViewModel.print(type: PrintType, pageType: PageType, columns: List<PrintColumn>) =
    print(pageType, columns)

/**
 * The compact filter column calls the view model by this name.
 */
private fun ProductTradeReportViewModel.applyFilters(value: SourceDetailFilterState) = updateFilters(value)

/**
 * The wide filter row calls the view model by this name; it has the same effect as applyFilters.
 */
private fun ProductTradeReportViewModel.updateTopFilters(value: SourceDetailFilterState) = updateFilters(value)

/**
 * The wide row's name for updating the display type.
 */
private fun ProductTradeReportViewModel.setDisplayType(value: ProductTradeReportDisplayType) = updateDisplayType(value)

/**
 * Takes any OrderColumn from the sort menu and routes it through onOrderColumnSelected, which
 * narrows it to the report's own type.
 */
private fun ProductTradeReportViewModel.updateOrderColumn(column: OrderColumn) = onOrderColumnSelected(this, column)

/**
 * The wide row's sort callback, which does the same as onSortSelected in the compact column.
 */
private fun onSortColumnSelected(viewModel: ProductTradeReportViewModel, column: OrderColumn) =
    onOrderColumnSelected(viewModel, column)

/**
 * A two-argument copy that maps a selected source's id and name onto the project fields of the
 * filter state.
 */
private fun SourceDetailFilterState.copy(selectedSourceId: Long, selectedSourceName: String) =
    copy(projectId = selectedSourceId, projectName = selectedSourceName)

/**
 * Every cell lookup in a row goes through here, so a missing field throws as described for
 * findColumn.
 */
private fun productTradeReportColumn(columns: List<ProductTradeTableColumn>, field: ProductTradeReportField) =
    findColumn(columns, field)

/**
 * Row identity is the product's id, so a row keeps its key when paging or sorting moves it to
 * another position.
 */
private fun rowKeyOf(item: ProductTradeReportItemResponse): Any = itemKey(item)

/**
 * The text keys match the title() helper above, so the segment labels and the spinner labels read
 * the same.
 */
private fun ProductTradeReportDisplayType.titleRes(): TextKey = when (this) {
    ProductTradeReportDisplayType.ALL -> TextKey.all
    ProductTradeReportDisplayType.PRODUCTS -> TextKey.product
    ProductTradeReportDisplayType.SERVICES -> TextKey.service
}

// The product and service art of the app marks their segments; "all" has none.
@Composable
private fun ProductTradeReportDisplayType.icon(): Painter? = when (this) {
    // ALL has no icon, so its segment shows text only.
    ProductTradeReportDisplayType.ALL -> null
    ProductTradeReportDisplayType.PRODUCTS -> productLogo
    ProductTradeReportDisplayType.SERVICES -> serviceLogo
}

// One segment of the display selector: its icon and title, in the primary colour while selected.
@Composable
private fun FlatSegmentedButtonItem(text: String, selected: Boolean, icon: Painter?, modifier: Modifier, onClick: () -> Unit) {
    // Only the text takes the selection colour; the icon keeps its own colours.
    val color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = modifier.clip(RoundedCornerShape(15.dp)).clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A tint of Color.Unspecified draws the painter in its own colours instead of tinting it
        // with the content colour.
        if (icon != null) Icon(painter = icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.Unspecified)
        Text(text = text, style = MaterialTheme.typography.bodyMedium, color = color, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Adapts the table's header slot to the header row; the scope argument supplies the RowScope the
 * row needs.
 */
@Composable
private fun RowScope.tableHeaderCells(columns: List<ProductTradeTableColumn>, scope: RowScope) =
    with(scope) { ProductTradeReportHeaderRow(columns) }

/**
 * Adapts the table's row slot and reorders the arguments to match
 * ProductTradeReportReorderableItem.
 */
@Composable
private fun ReorderableCollectionItemScope.tableRowContent(
    index: Int,
    columns: List<ProductTradeTableColumn>,
    report: ProductTradeReportItemResponse,
    browseNavController: NavHostController,
) = ProductTradeReportReorderableItem(browseNavController, columns, index, report)

/**
 * Adapts the table's footer slot to the total row within the given row scope.
 */
@Composable
private fun tableFooter(columns: List<ProductTradeTableColumn>, totalLabel: String, viewModel: ProductTradeReportViewModel, scope: RowScope) =
    with(scope) { ProductTradeReportTotalRow(columns, totalLabel, viewModel) }

/**
 * Maps this file's names onto PopUpMenuItem: id becomes order, the PopUpItem type becomes id, and
 * textColor becomes color.
 */
private fun PopUpMenuItem(
    id: Int,
    type: PopUpItem,
    name: String,
    icon: ImageVector,
    iconColor: Color,
    textColor: Color,
    isEnabled: Boolean,
    onClick: () -> Unit,
) = PopUpMenuItem(order = id, id = type, label = name, icon = icon, color = textColor, iconColor = iconColor, enabled = isEnabled, action = onClick)

/**
 * A null page type falls back to A4 landscape, matching the screen's default and the print sheet's
 * default page type.
 */
@Composable
private fun HandlePrintState(
    result: State<FileResult>,
    isLoading: MutableState<PrintType?>,
    printType: PrintType?,
    pageType: PageType?,
    onDismissSheet: () -> Unit,
) = HandlePrintState(result, isLoading, printType, pageType ?: PageType.A4_LANDSCAPE, onDismissSheet)

/**
 * Passes the result and loading flag through unchanged under this file's name.
 */
@Composable
private fun HandleExcelState(result: State<FileResult>, isExcelLoading: MutableState<Boolean>) =
    HandleExcelState(result, isExcelLoading)

/**
 * Renames the arguments: sheetState becomes show, filters becomes filterList, filterConfigs
 * becomes filter, and updateFilters becomes onFilterChange.
 */
@Composable
private fun FilterBottomSheet(
    sheetState: MutableState<Boolean>,
    filters: List<Filter>,
    filterConfigs: Map<Filter, FilterMutableItem>,
    updateFilters: (Map<Filter, FilterMutableItem>) -> Unit,
) = FilterBottomSheet(show = sheetState, filterList = filters, filter = filterConfigs, onFilterChange = updateFilters)

/**
 * The two preference keys are passed on as the sheet's column and page-type preference keys.
 * isLoading is the pending print type, not a boolean.
 */
@Composable
private fun PrintBottomSheet(
    sheetState: MutableState<Boolean>,
    columns: List<TableColumn>,
    savedPrintColumns: String,
    savePageTypeKey: String,
    defaultPageType: String,
    isLoading: PrintType?,
    onPrint: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(
    show = sheetState,
    columns = columns,
    columnsPreferenceKey = savedPrintColumns,
    pageTypePreferenceKey = savePageTypeKey,
    defaultPageType = defaultPageType,
    isLoading = isLoading,
    onPrint = onPrint,
)

/**
 * Renames the parameters for the shared date-range and project filter; showProjectText is passed
 * as showProjectFilter, and extraContent becomes additionalContent.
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
    onDateChange: (LocalDate, LocalDate) -> Unit,
    onProjectChange: (Long, String) -> Unit,
    onClearProject: () -> Unit,
    showProjectText: Boolean,
    extraContent: @Composable RowScope.() -> Unit,
) = DateRangeProjectFilters(
    modifier = modifier, datePickerExpanded = datePickerExpanded, calendarType = calendarType, startDate = startDate,
    endDate = endDate, projectId = selectedProjectId, projectName = selectedProjectName, onDateSelected = onDateChange,
    onProjectSelected = onProjectChange, onClearProject = onClearProject, showProjectFilter = showProjectText,
    additionalContent = extraContent,
)

/**
 * Renames the parameters for the shared action config: showSort becomes showSortMenu, viewType
 * becomes currentView, and visibleTypes becomes listViewTypes.
 */
private fun ViewTabActionConfig(
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<TableSort>,
    currentSort: OrderColumn,
    viewType: ListViewType,
    onSortChange: (OrderColumn) -> Unit,
    onTypeChange: (ListViewType) -> Unit,
    visibleTypes: List<ListViewType>,
) = ViewTabActionConfig(
    showFilters = showFilters, showSortMenu = showSort, sortOptions = sortOptions, currentSort = currentSort,
    currentView = viewType, onSortChange = onSortChange, onViewChange = onTypeChange, listViewTypes = visibleTypes,
)

// The compact column and the wide row call the filters under their own names.
@Composable
private fun ProductTradeTopFilters(
    modifier: Modifier,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    topFilters: SourceDetailFilterState,
    displayType: ProductTradeReportDisplayType,
    onApplyFilters: ((SourceDetailFilterState) -> Unit)? = null,
    onTopFiltersChange: (SourceDetailFilterState) -> Unit = { onApplyFilters?.invoke(it) },
    onResetFilters: ((ProductTradeReportDisplayType) -> Unit)? = null,
    onDisplayTypeChange: (ProductTradeReportDisplayType) -> Unit = { onResetFilters?.invoke(it) },
) = ProductTradeTopFilters(modifier, topFilters, displayType, datePickerExpanded, businessValue, onTopFiltersChange, onDisplayTypeChange)

// The compact column and the wide row call the buttons under their own names.
@Composable
private fun ProductTradeActionButtons(
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    isCompact: Boolean = false,
    showOptionMenu: Boolean = isCompact,
    onSortSelected: ((OrderColumn) -> Unit)? = null,
    onSortColumnSelected: (OrderColumn) -> Unit = { onSortSelected?.invoke(it) },
) = ProductTradeActionButtons(showOptionMenu, showFilterSheet, showSort, sortOptions, currentSort, onSortColumnSelected)

/**
 * Opens the compact dropdown that holds the filter column; the toolbar actions call it under this
 * name.
 */
@Composable
private fun ProductTradeReportFilters(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ProductTradeReportDisplayType>,
) = ProductTradeReportDropdownMenu(
    showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, sortOptions, currentSort,
    topFilters, displayType,
)

/**
 * Passes every argument on unchanged to ProductTradeReportActions, in the same order.
 */
@Composable
private fun appBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ProductTradeReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) = ProductTradeReportActions(
    isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort,
    sortOptions, currentSort, topFilters, displayType, isExcelLoading, isPrintLoading, popupMenuItems, showMenu,
)

/**
 * Turns on the more-button slot and passes the actions composable through it.
 */
@Composable
private fun AppBar(title: String, showBackButton: Boolean, onBackClick: () -> Unit, actions: @Composable () -> Unit) =
    AppBar(title = title, showBackButton = showBackButton, onBackClick = onBackClick, showMoreButton = true, moreButtons = actions)

/**
 * Adapts the header cell's parameter names, column becoming columnConfig and isLastColumn becoming
 * isLast.
 */
@Composable
private fun RowScope.HeaderColumnContent(column: TableColumn, isLastColumn: Boolean) =
    HeaderColumnContent(columnConfig = column, isLast = isLastColumn)

/**
 * The text may be null, and it is passed through to the shared text cell unchanged.
 */
@Composable
private fun RowScope.RowColumnTextContent(text: String?, column: TableColumn, isLastColumn: Boolean) =
    RowColumnTextContent(text = text, column = column, isLast = isLastColumn)

/**
 * Passes the column as columnConfig to the shared link cell, which gets no last-column flag here.
 */
@Composable
private fun RowScope.RowColumnLinkContent(text: String?, onClick: () -> Unit, column: TableColumn) =
    RowColumnLinkContent(text = text, onClick = onClick, columnConfig = column)

/**
 * The dragging flag is passed as the row's selected state, which is always false for this report's
 * rows.
 */
@Composable
private fun RowContent(isDragging: Boolean, content: @Composable RowScope.() -> Unit) =
    RowContent(isSelected = isDragging, content = content)

/**
 * Swaps the argument order for the content lambdas: the shared Spinner passes (item, index), while
 * this file's lambdas take (index, item).
 */
@Composable
private fun <T> Spinner(
    modifier: Modifier,
    menuModifier: Modifier,
    items: List<T>,
    selectedIndex: Int,
    onSelected: (T, Int) -> Unit,
    labelContent: @Composable (Int, T) -> Unit,
    itemContent: @Composable (Int, T) -> Unit,
) = Spinner(
    modifier = modifier,
    dropdownModifier = menuModifier,
    items = items,
    selectedIndex = selectedIndex,
    onItemSelected = onSelected,
    selectedItemFactory = { item, index -> labelContent(index, item) },
    dropdownItemFactory = { item, index -> itemContent(index, item) },
)

/**
 * Each row is keyed by peeking at its item, which reads the item without triggering a page load. A
 * loaded item uses its id from getItemId, and a not-yet-loaded placeholder (null) falls back to
 * its index. For example, a loaded row with productId 17 is keyed 17, while an unloaded row at
 * index 5 is keyed 5.
 */
@Composable
private fun <T : Any> Table(
    modifier: Modifier,
    items: LazyPagingItems<T>,
    getItemId: (T) -> Any,
    columnList: MutableList<TableColumn>,
    viewType: ListViewType,
    tableState: LazyListState,
    onFetchMore: () -> Unit,
    onRefresh: () -> Unit,
    tableHeaderContent: @Composable RowScope.() -> Unit,
    rowContent: @Composable ReorderableCollectionItemScope.(index: Int, item: T) -> Unit,
    bottomContent: @Composable RowScope.() -> Unit,
    title: String,
) = Table(
    modifier = modifier,
    lazyTableState = tableState,
    list = items,
    key = { index: Int -> items.peek(index)?.let(getItemId) ?: index },
    columns = columnList,
    listViewType = viewType,
    onRefresh = onRefresh,
    onRetry = onFetchMore,
    tableHeader = tableHeaderContent,
    tableRow = rowContent,
    tableFooter = bottomContent,
    emptyTitle = title,
)
