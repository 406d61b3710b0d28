/*
 * Shows a permission-gated, paged report of invoice totals per contact, with filters, sorting,
 * printing and Excel export. The view model holds the filter state, the paging flow and the footer
 * totals. The screen collects the rows into LazyPagingItems and draws them in a Table with header,
 * body and footer rows. User choices go back through the view model's update, print and export
 * methods, and HandlePrintState and HandleExcelState react to the results. On wide windows the top
 * filters sit in a row above the table; on compact windows they sit in a dropdown under an app bar
 * button. Filters are seeded once from the financial year, and every resume after the first
 * refreshes the list.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.compose.runtime.saveable.rememberSaveable
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceSummaryByContactItemResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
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
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactField
import com.garvatia.aino.kmp.ui.model.columns.invoiceSummaryByContactColumns
import com.garvatia.aino.kmp.ui.model.columns.invoiceSummaryByContactFilterOptions
import com.garvatia.aino.kmp.ui.model.columns.invoiceSummaryByContactSortOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactSortOption
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter
import kotlinx.datetime.LocalDate
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTableColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.rememberLazyListState
import com.garvatia.aino.kmp.ui.component.Table
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.rememberCoroutineScope
import com.garvatia.aino.kmp.ui.component.Spinner
import kotlin.ranges.coerceAtLeast
import com.garvatia.aino.kmp.ui.component.RowContent
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.data.model.PrintColumn
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactFilterOption

/**
 * Reads the paged report and filter state from the view model, works out the permissions and the
 * visible columns, wires up the filter and print sheets and the export handlers, then lays out a
 * Scaffold with the app bar and the content. Each default argument is resolved from Koin or from
 * LocalBrowseNavController.
 */
@Composable
fun InvoiceSummaryByContactScreen(
    viewModel: InvoiceSummaryByContactViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // The export menu actions check this object's itemCount, and the table is drawn from it. Its
    // refresh and retry are used on resume and by the table.
    val report: LazyPagingItems<InvoiceSummaryByContactItemResponse> =
        viewModel.reportPaging.collectAsLazyPagingItems()

    // --- Persistent filter state from VM ---
    val topFilters = viewModel.filters
    // Both filter states are handed to the children as state holders, so each child reads .value
    // when it composes; writes always go through the view model's update methods.
    val invoiceType = viewModel.invoiceType

    // --- UI toggles (local only) ---
    val showFilterSheet = remember { mutableStateOf(false) }
    // These flags use plain remember, so sheets, menus and dropdowns start closed again when the
    // screen re-enters composition. They are passed down as MutableState and flipped by the
    // children.
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // This is saveable, so the financial-year seeding below runs once per saved screen state.
    // Without it, a recreated screen would overwrite the filters the user has chosen.
    val initialized = rememberSaveable { mutableStateOf(false) }
    // Starts false, so the first OnResume only arms it instead of refreshing a list that is
    // already loading. Every later resume refreshes.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    // Stays null until onPrintConfirmed sets it just before viewModel.print, so HandlePrintState
    // sees the type the user picked.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // Starts as A4_LANDSCAPE, the same value that is given to the print sheet as its
    // defaultPageType string.
    val pageType = remember {
        mutableStateOf(PageType.A4_LANDSCAPE)
    }
    // Holds the print type that is in progress, or null. A non-null value also makes the menu
    // button show its loading state.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    // Shared with HandleExcelState. While it is true, the menu button shows its loading state.
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }

    // The window counts as compact when its width is at or below WindowType.XL. Compact moves the
    // top filters into the app bar dropdown; otherwise they are drawn inline above the table.
    val isCompactWidth = LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)
    val mySnackBar = LocalSnackBarHostState.current
    // These texts are resolved during composition so that the click lambdas below, which run
    // outside it, can use them.
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    val totalLabel = stringResource(TextKey.total)
    val title = stringResource(TextKey.invoice_summary_by_contact)

    // --- Permissions ---
    val canViewInvoiceData = businessValue.accessProfile.hasPermission("sale_invoice.view") ||
            businessValue.accessProfile.hasPermission("sale_return_invoice.view") ||
            businessValue.accessProfile.hasPermission("purchase_invoice.view") ||
            businessValue.accessProfile.hasPermission("purchase_return_invoice.view")
    // The report needs its own permission plus at least one of the four invoice view permissions.
    // It enables or disables both export menu items.
    val canUseReport = businessValue.accessProfile.hasPermission("reports.invoice_summary_by_contact") &&
            canViewInvoiceData
    // Without this permission, the Profit column, the Profit filter option and the profit sort
    // option are all removed.
    val canViewProfit = businessValue.accessProfile.hasPermission("sale_invoice.invoice_profit")

    // --- Columns / filters / sort options ---
    val allColumns = remember { invoiceSummaryByContactColumns() }
    // Keyed on the permission, so the list is rebuilt only if it changes. Only the Profit field is
    // ever dropped; with the permission, every column from invoiceSummaryByContactColumns is kept.
    val columns = remember(canViewProfit) {
        allColumns.filterNot { column ->
            !canViewProfit && column.field == InvoiceSummaryByContactField.Profit
        }
    }
    val filterOptions = remember(canViewProfit) {
        // The options are built from allColumns rather than the trimmed columns, so Profit has to
        // be filtered out again here.
        invoiceSummaryByContactFilterOptions(allColumns).filterNot { option ->
            !canViewProfit && option.field == InvoiceSummaryByContactField.Profit
        }
    }
    // The profit sort option is found by its sortASC value. The currentSort value that follows
    // reads the stored OrderColumn filter: if it is missing or is not an enum name, valueOf
    // throws, runCatching turns that into null, and CODE_ASC is used.
    val sortOptions = remember(canViewProfit) {
        invoiceSummaryByContactSortOptions(allColumns).filterNot { option ->
            !canViewProfit && option.sortASC == InvoiceSummaryByContactOrderColumn.PROFIT_ASC
        }
    }

    // --- Current sort from VM filter state ---
    val currentSort: InvoiceSummaryByContactOrderColumn =
        viewModel.filterConfigs[InvoiceSummaryByContactField.OrderColumn]
            ?.value?.value?.let { raw ->
                runCatching { InvoiceSummaryByContactOrderColumn.valueOf(raw) }.getOrNull()
            } ?: InvoiceSummaryByContactOrderColumn.CODE_ASC

    // --- Popup menu items ---
    val popupMenuItems = listOf(
        PopUpMenuItem(
            order = 1,
            id = PopUpItem.EXPORT_AND_PRINT,
            label = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconColor = MaterialTheme.colorScheme.onSurface,
            color = MaterialTheme.colorScheme.onSurface,
            enabled = canUseReport,
            action = {
                if (report.itemCount == 0) {
                    // itemCount counts the items the pager currently holds. With zero items, a
                    // short warning is shown and the print sheet is not opened.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // The print itself starts only when the sheet confirms, through
                    // onPrintConfirmed.
                    showPrintSheet.value = true
                }
            }
        ),
        PopUpMenuItem(
            order = 2,
            id = PopUpItem.EXPORT_TO_EXCEL,
            label = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconColor = MaterialTheme.colorScheme.onSurface,
            color = MaterialTheme.colorScheme.onSurface,
            enabled = canUseReport,
            action = {
                if (report.itemCount == 0) {
                    // Same empty-list guard as for printing, so no Excel export is requested for
                    // an empty report.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // The export result comes back through viewModel.exportExcelData, which
                    // HandleExcelState below watches.
                    viewModel.exportExcel()
                }
            }
        )
    )

    // --- Print / Excel states ---
    HandlePrintState(
        viewModel.printData.value,
        isPrintLoading,
        printType.value,
        pageType.value,
    ) { showPrintSheet.value = false }
    // Like HandlePrintState above, whose trailing lambda hides the print sheet once it handles the
    // result, this reacts to the export state and drives isExcelLoading.
    HandleExcelState(viewModel.exportExcelData.value, isExcelLoading)

    // --- Initialize filters when financial-year boundaries become known ---
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // The effect relaunches whenever either financial-year date changes. Because of this
        // guard, only the first run seeds the filters; later date changes leave them as they are.
        if (!initialized.value) {
            // Copies the current filter state and passes four copy arguments positionally: the
            // financial-year start and end, then null and an empty string, in the constructor
            // order of SourceDetailFilterState.
            viewModel.updateFilters(
                invoiceSummaryByContactScreenTopFilters(topFilters)
                    .copy(
                        businessValue.financialYearStartDate,
                        businessValue.financialYearEndDate,
                        null,
                        ""
                    )
            )
            // Set only after updateFilters, so any relaunch of the effect skips the seeding.
            initialized.value = true
        }
    }

    // --- Refresh on resume ---
    OnResume {
        // true on every resume after the first one that follows composition. The flag is saveable,
        // so a recreated screen refreshes on its next resume.
        if (shouldRefreshOnNextResume.value) {
            // Reloads the pages from the start, so changes made on other screens, such as a
            // contact view opened from a row, appear here.
            report.refresh()
        } else {
            // The first resume only arms the flag, because the paging flow already loads when it
            // is first collected.
            shouldRefreshOnNextResume.value = true
        }
    }

    // --- Filter sheet ---
    FilterBottomSheet(
        show = showFilterSheet,
        filterList = filterOptions.map { it as Filter }.toMutableList(),
        filter = filterOptions
            .associate { option -> option to viewModel.filterConfigs.getValue(option.field) }
            .mapKeys { (option, _) -> option as Filter }
            .toMutableMap(),
        onFilterChange = { updatedConfigs ->
            onFilterConfirmed(viewModel, updatedConfigs)
        }
    )

    // --- Print sheet ---
    PrintBottomSheet(
        show = showPrintSheet,
        columns = columns.map { it as TableColumn }.toMutableList(),
        columnsPreferenceKey = preferencesFKeys.invoiceSummaryByContactPrintColumns,
        pageTypePreferenceKey = preferencesFKeys.invoiceSummaryByContactPrintPageType,
        defaultPageType = "A4_LANDSCAPE",
        isLoading = isPrintLoading.value,
        onPrint = { type, selectedPageType, selectedColumns ->
            onPrintConfirmed(
                printType,
                pageType,
                viewModel,
                type,
                selectedPageType,
                selectedColumns
            )
        }
    )

    // --- Body ---
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The Scaffold measures the app bar and passes the space it takes as paddingValues, which
        // the content applies as padding.
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                InvoiceSummaryByContactAppBar(
                    title = title,
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showCompactFilters = showCompactFilters,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    sortOptions = sortOptions,
                    currentSort = currentSort,
                    topFilters = topFilters,
                    invoiceType = invoiceType,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = isPrintLoading,
                    popupMenuItems = popupMenuItems,
                    showMenu = showMenu,
                )
            },
            content = { paddingValues ->
                InvoiceSummaryByContactContent(
                    isCompactWidth = isCompactWidth,
                    report = report,
                    columns = columns,
                    title = title,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    sortOptions = sortOptions,
                    currentSort = currentSort,
                    topFilters = topFilters,
                    invoiceType = invoiceType,
                    browseNavController = browseNavController,
                    totalLabel = totalLabel,
                    paddingValues = paddingValues,
                )
            }
        )
    }
}

// Date range and project filters, with the invoice type selector as an extra field.
@Composable
private fun InvoiceSummaryTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    invoiceType: InvoiceSummaryByContactTypeFilter,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    onInvoiceTypeChange: (InvoiceSummaryByContactTypeFilter) -> Unit,
) {
    // Keyed on both the callback and the filter state, so the lambda is rebuilt whenever
    // topFilters changes. Otherwise copy would start from stale state and undo other fields. For
    // example, after a project is picked, a later date change keeps that project because the
    // lambda captured the new state.
    val onDateRangeChange = remember(onFiltersChange, topFilters) {
        { startDate: LocalDate, endDate: LocalDate ->
            onFiltersChange(topFilters.copy(startDate = startDate, endDate = endDate))
        }
    }
    // Rebuilt on the same keys, so changing the project keeps the current date range.
    val onProjectChange = remember(onFiltersChange, topFilters) {
        { projectId: Long, projectName: String ->
            onFiltersChange(
                topFilters.copy(
                    projectId = projectId,
                    projectName = projectName,
                ),
            )
        }
    }
    // The invoice type selector is placed in the same filter layout through additionalContent.
    // Clearing the project sets it to null with an empty name.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateSelected = onDateRangeChange,
        onProjectSelected = onProjectChange,
        onClearProject = {
            onFiltersChange(
                topFilters.copy(
                    projectId = null,
                    projectName = "",
                ),
            )
        },
        showProjectFilter = true,
        additionalContent = {
            InvoiceSummaryTypeSelector(
                modifier = modifier,
                selected = invoiceType,
                onSelected = onInvoiceTypeChange,
            )
        },
    )
}

/**
 * A segmented control with one clickable box per enum entry. The selected entry gets the primary
 * background and white text. Tapping any box calls onSelected with that entry, including the one
 * already selected.
 */
@Composable
private fun InvoiceSummaryTypeSelector(
    modifier: Modifier,
    selected: InvoiceSummaryByContactTypeFilter,
    onSelected: (InvoiceSummaryByContactTypeFilter) -> Unit,
) {
    // entries lists every enum value in declaration order, so a new entry adds a segment without
    // changes here.
    val items = InvoiceSummaryByContactTypeFilter.entries
    Surface(
        modifier = modifier.heightIn(min = 58.dp),
        shape = RoundedCornerShape(15.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        // The row is fixed at 58dp, the same as the Surface's minimum height, so the segments fill
        // the surface vertically.
        Row(
            modifier = Modifier.height(58.dp).padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            items.forEach { item ->
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (item == selected) MaterialTheme.colorScheme.primary else Color.Transparent)
                        .clickable { onSelected(item) }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = item.titleKey(),
                        style = MaterialTheme.typography.bodySmall,
                        color = if (item == selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

// Filter and sort buttons; only the table view is offered.
@Composable
private fun InvoiceSummaryActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceSummaryByContactSortOption>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    onSortChange: (InvoiceSummaryByContactOrderColumn) -> Unit,
) {
    // The sort options are upcast to TableSort for the shared component. The sort callback casts
    // the OrderColumn it receives back to InvoiceSummaryByContactOrderColumn, and any other type
    // would throw ClassCastException. Only TABLE is offered, so the view-type callback does
    // nothing.
    ViewTabActionButtons(
        dropdownMenu,
        ViewTabActionConfig(
            showFilters,
            showSort,
            sortOptions.map { it as TableSort }.toMutableList(),
            currentSort,
            ListViewType.TABLE,
            remember(onSortChange) { { column: OrderColumn -> onSortChange(column as InvoiceSummaryByContactOrderColumn) } },
            remember { {} },
            mutableListOf(ListViewType.TABLE),
        ),
    )
}

/**
 * Returns the state's current value; it is used once, to read the filters before the
 * financial-year seeding.
 */
private fun invoiceSummaryByContactScreenTopFilters(topFilters: MutableState<SourceDetailFilterState>): SourceDetailFilterState {
    return topFilters.value
}

private fun invoiceSummaryByContactScreenInvoiceType(invoiceType: MutableState<InvoiceSummaryByContactTypeFilter>): InvoiceSummaryByContactTypeFilter {
    return invoiceType.value
}

// Action row: an optional compact filter button with its filter content,
// and a menu button with its popup menu.
@Composable
private fun InvoiceSummaryByContactScreenTopBar(
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceSummaryByContactViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceSummaryByContactSortOption>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    invoiceType: MutableState<InvoiceSummaryByContactTypeFilter>,
) {
    // The app bar's action buttons, laid out in a row.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {

        // Only compact windows get the filter button. Its dropdown sits in the same Box, so the
        // dropdown is anchored to the button.
        if (isCompactWidth) {
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                    onClick = remember { { showCompactFilters.value = true } }
                )

                // Rounds the extraSmall shape to 20dp for the dropdown's content only; all other
                // theme shapes stay unchanged.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(20.dp))
                ) {
                    InvoiceSummaryByContactScreenFilterContent(
                        showCompactFilters,
                        datePickerExpanded,
                        businessValue,
                        viewModel,
                        showFilterSheet,
                        showSort,
                        sortOptions,
                        currentSort,
                        topFilters,
                        invoiceType
                    )
                }
            }
        }

        Box(contentAlignment = Alignment.TopStart) {
            // isLoading is true while the Excel export is running or while any print type is
            // pending.
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                onClick = remember {
                    {
                        showMenu.value = true
                    }
                }
            )
            // The popup is anchored in the same Box as the menu button. It opens from showMenu,
            // and any dismiss clears it.
            MyPopupMenu(
                menuItems = popupMenuItems,
                expanded = showMenu.value,
                onDismiss = remember {
                    {
                        showMenu.value = false
                    }
                },
            )
        }
    }
}

// App bar of the report screen: navigates up on the navigation icon and shows the report actions.
@Composable
private fun InvoiceSummaryByContactAppBar(
    title: String,
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceSummaryByContactViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceSummaryByContactSortOption>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    invoiceType: MutableState<InvoiceSummaryByContactTypeFilter>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    // The back button calls navigateUp on the browse controller. The lambda is remembered per
    // controller.
    AppBar(
        title = title,
        showBackButton = true,
        onBackClick = remember(browseNavController) { { browseNavController.navigateUp() } },
        showMoreButton = true,
        moreButtons = {
            InvoiceSummaryByContactScreenTopBar(
                isCompactWidth = isCompactWidth,
                showCompactFilters = showCompactFilters,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                sortOptions = sortOptions,
                currentSort = currentSort,
                topFilters = topFilters,
                invoiceType = invoiceType,
                isExcelLoading = isExcelLoading,
                isPrintLoading = isPrintLoading,
                popupMenuItems = popupMenuItems,
                showMenu = showMenu,
            )
        },
    )
}

// Table rows are keyed by the contact.
private fun invoiceSummaryByContactItemKey(item: InvoiceSummaryByContactItemResponse): Any = item.contactId

/**
 * Draws one header cell for each visible column, in the order of columns. isLast is true only for
 * the final one.
 */
@Composable
private fun RowScope.InvoiceSummaryByContactTableHeader(
    columns: List<InvoiceSummaryByContactTableColumn>,
) {
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            columnConfig = column,
            isLast = index == columns.lastIndex,
        )
    }
}

/**
 * Draws one cell per visible column, in column order, picking each cell's content by its field.
 * The row number is 1-based, so rowIndex 0 shows "1". The code and name cells both open the
 * contact view by contactId. A missing date shows "-", and amounts go through formatCurrency.
 */
@Composable
private fun RowScope.InvoiceSummaryByContactTableRow(
    item: InvoiceSummaryByContactItemResponse,
    rowIndex: Int,
    columns: List<InvoiceSummaryByContactTableColumn>,
    browseNavController: NavHostController,
) {
    // Cells follow the list order, so hiding Profit removes its cell here and in the header alike.
    columns.forEachIndexed { index, column ->
        val isLast = index == columns.lastIndex

        when (column.field) {
            InvoiceSummaryByContactField.RowNumber ->
                RowColumnTextContent(
                    value = (rowIndex + 1).toString(),
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Code ->
                RowColumnLinkContent(
                    value = item.code.toString().padStart(6, '0'),
                    border = column,
                    isLastColumn = isLast,
                    onLinkClick = remember(browseNavController, item) {
                        { browseNavController.navigate(Routes.ContactView(item.contactId)) }
                    },
                )

            InvoiceSummaryByContactField.Category ->
                RowColumnTextContent(
                    value = item.category,
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Name ->
                RowColumnLinkContent(
                    value = item.name,
                    border = column,
                    isLastColumn = isLast,
                    onLinkClick = remember(browseNavController, item) {
                        { browseNavController.navigate(Routes.ContactView(item.contactId)) }
                    },
                )

            InvoiceSummaryByContactField.Mobile ->
                RowColumnTextContent(
                    value = item.mobile,
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.InvoiceCount ->
                RowColumnTextContent(
                    value = item.invoiceCount.toString(),
                    border = column,
                    isLastColumn = isLast
                )

            // firstInvoice may be null; then the cell shows "-" instead of a date.
            InvoiceSummaryByContactField.FirstInvoice ->
                RowColumnTextContent(
                    value = item.firstInvoice?.let {
                        getDateFormatCompose(it, DateTimeFormat.YYYY_MM_DD)
                    } ?: "-",
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.LastInvoice ->
                RowColumnTextContent(
                    value = item.lastInvoice?.let {
                        getDateFormatCompose(it, DateTimeFormat.YYYY_MM_DD)
                    } ?: "-",
                    border = column,
                    isLastColumn = isLast
                )

            // These amount cells use the private formatCurrency wrapper at the end of the file.
            InvoiceSummaryByContactField.TotalAmount ->
                RowColumnTextContent(
                    value = formatCurrency(item.totalAmount),
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Paid ->
                RowColumnTextContent(
                    value = formatCurrency(item.paid),
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Remaining ->
                RowColumnTextContent(
                    value = formatCurrency(item.remaining),
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Discount ->
                RowColumnTextContent(
                    value = formatCurrency(item.discount),
                    border = column,
                    isLastColumn = isLast
                )

            InvoiceSummaryByContactField.Profit ->
                RowColumnTextContent(
                    value = formatCurrency(item.profit),
                    border = column,
                    isLastColumn = isLast
                )

            // The order column has no cell in the table.
            InvoiceSummaryByContactField.OrderColumn -> {}
        }
    }
}

// Main content of the screen: on wide layouts the top filter row with the action
// buttons, then the paged table with its header, item and footer rows.
@Composable
private fun InvoiceSummaryByContactContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<InvoiceSummaryByContactItemResponse>,
    columns: List<InvoiceSummaryByContactTableColumn>,
    title: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceSummaryByContactViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceSummaryByContactSortOption>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    invoiceType: MutableState<InvoiceSummaryByContactTypeFilter>,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only wide windows show the filters inline; compact windows reach them through the app
        // bar dropdown.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The method references are remembered per view model, so the same callback
                // objects come back on each recomposition. Together with topFilters, they are the
                // keys of InvoiceSummaryTopFilters' remembered lambdas.
                InvoiceSummaryTopFilters(
                    Modifier.weight(1f),
                    topFilters.value,
                    invoiceType.value,
                    datePickerExpanded,
                    businessValue,
                    remember(viewModel) { viewModel::updateFilters },
                    remember(viewModel) { viewModel::updateInvoiceType },
                )
                // This branch runs only when isCompactWidth is false, so false is passed for
                // dropdownMenu; the compact dropdown passes true.
                InvoiceSummaryActionButtons(
                    isCompactWidth,
                    showFilterSheet,
                    showSort,
                    sortOptions,
                    currentSort,
                    remember(viewModel) { viewModel::updateOrderColumn },
                )
            }
        }
        val tableState = rememberLazyListState()
        Table(
            modifier = Modifier.fillMaxSize(),
            lazyTableState = tableState,
            list = report,
            key = remember(report) { { index: Int -> report.peek(index)?.let(::invoiceSummaryByContactItemKey) ?: index } },
            columns = columns.map { it as TableColumn }.toMutableList(),
            tableHeader = { InvoiceSummaryByContactTableHeader(columns) },
            tableRow = { index, item ->
                invoiceSummaryRow(columns, browseNavController, index, item)
            },
            tableFooter = { invoiceSummaryFooter(columns, this, totalLabel, viewModel) },
            listViewType = ListViewType.TABLE,
            onRefresh = remember(report) { report::refresh },
            onRetry = remember(report) { report::retry },
            emptyTitle = title
        )
    }
}

// One body row of the contacts table; the cells are drawn by invoiceSummaryRowContent.
@Composable
private fun ReorderableCollectionItemScope.invoiceSummaryRow(
    columns: List<InvoiceSummaryByContactTableColumn>,
    browseNavController: NavHostController,
    index: Int,
    item: InvoiceSummaryByContactItemResponse,
) {
    RowContent(false, false, false) {
        InvoiceSummaryByContactTableRow(item, index, columns, browseNavController)
    }
}

/**
 * Draws one footer cell per visible column. The Mobile column carries the total label, and the
 * count and amount columns show the totals the view model exposes rather than a sum over the
 * loaded rows. Every other column gets an empty cell, so the footer lines up with the header.
 */
@Composable
private fun invoiceSummaryFooter(
    columns: List<InvoiceSummaryByContactTableColumn>,
    rowScope: RowScope,
    totalLabel: String,
    viewModel: InvoiceSummaryByContactViewModel,
) {

    // Driven by columns, so when Profit is hidden its total cell is left out as well.
    columns.forEachIndexed { index , tableColumn ->
        val content = when(tableColumn.field){
            InvoiceSummaryByContactField.Mobile -> totalLabel
            InvoiceSummaryByContactField.InvoiceCount -> {
                viewModel.totalInvoiceCount.value.toString()
            }
            InvoiceSummaryByContactField.TotalAmount -> {
                viewModel.totalAmount.value.formatCurrency()
            }
            InvoiceSummaryByContactField.Paid -> {
                viewModel.totalPaid.value.formatCurrency()
            }
            InvoiceSummaryByContactField.Remaining -> {
                viewModel.totalRemaining.value.formatCurrency()
            }
            InvoiceSummaryByContactField.Discount -> {
                viewModel.totalDiscount.value.formatCurrency()
            }
            InvoiceSummaryByContactField.Profit -> {
                viewModel.totalProfit.value.formatCurrency()
            }
            else -> ""
        }
        // The named arguments text, columnConfig and isLast select the table component's function,
        // not the private forwarding overload below.
        rowScope.RowColumnTextContent(
            text = content,
            columnConfig = tableColumn,
            isLast = index == columns.lastIndex
        )
    }
}

// The column filter sheet hands back its options as Filters; each is keyed back to its field.
private fun onFilterConfirmed(viewModel: InvoiceSummaryByContactViewModel, updated: Map<Filter, FilterMutableItem>) {
    // Each key is cast back to InvoiceSummaryByContactFilterOption, which holds because the
    // sheet's filterList is built from filterOptions. If two keys shared a field, mapKeys would
    // keep the last one.
    viewModel.updateColumnFilters(updated.mapKeys { (it.key as InvoiceSummaryByContactFilterOption).field })
}

// The print type and page are kept before printing, so HandlePrintState reads the chosen ones.
private fun onPrintConfirmed(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    viewModel: InvoiceSummaryByContactViewModel,
    type: PrintType,
    selectedPageType: PageType,
    selectedColumns: List<PrintColumn>,
) {
    // Both values are stored before viewModel.print, so when the print data arrives,
    // HandlePrintState composes with the chosen type and page.
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, selectedColumns)
}

/**
 * The compact filters: the top filters and the filter and sort buttons in a dropdown under the
 * filter button, closed by any dismiss.
 */
@Composable
private fun InvoiceSummaryByContactScreenFilterContent(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceSummaryByContactViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceSummaryByContactSortOption>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    invoiceType: MutableState<InvoiceSummaryByContactTypeFilter>,
) {
    // Opens from showCompactFilters. Any dismiss request closes it, including one from outside
    // taps.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = { showCompactFilters.value = false },
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // The dropdown content is 300dp wide, with 12dp padding and spacing.
        Column(modifier = Modifier.padding(12.dp).width(300.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Takes the same filter callbacks as the wide layout, given here directly as method
            // references.
            InvoiceSummaryTopFilters(
                Modifier.fillMaxWidth(),
                topFilters.value,
                invoiceType.value,
                datePickerExpanded,
                businessValue,
                viewModel::updateFilters,
                viewModel::updateInvoiceType,
            )
            // dropdownMenu is true here, unlike in the wide layout.
            InvoiceSummaryActionButtons(true, showFilterSheet, showSort, sortOptions, currentSort, viewModel::updateOrderColumn)
        }
    }
}

// The cells above name the table components' parameters value, border, isLastColumn and
// onLinkClick; these hand them on under the components' own names.
@Composable
private fun RowScope.RowColumnTextContent(value: String?, border: TableColumn, isLastColumn: Boolean) =
    RowColumnTextContent(text = value, columnConfig = border, isLast = isLastColumn)

@Composable
private fun RowScope.RowColumnLinkContent(value: String?, border: TableColumn, isLastColumn: Boolean, onLinkClick: () -> Unit) =
    RowColumnLinkContent(text = value, onClick = onLinkClick, columnConfig = border, isLast = isLastColumn)

/**
 * The date cells call this two-argument form, which forwards to the LocalDateTime extension of the
 * same name.
 */
@Composable
private fun getDateFormatCompose(date: LocalDateTime, format: DateTimeFormat): String = date.getDateFormatCompose(format)

/**
 * formatCurrency(item.x) in the table rows resolves here and forwards to the Decimal extension,
 * which the footer calls directly.
 */
@Composable
private fun formatCurrency(value: Decimal): String = value.formatCurrency()
