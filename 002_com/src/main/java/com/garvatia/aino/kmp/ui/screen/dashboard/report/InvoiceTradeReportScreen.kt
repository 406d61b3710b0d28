/*
 * Renders a paged sales-by-invoice or purchases-by-invoice report as a table, chosen by the
 * InvoiceTradeReportType passed in. It also offers a date range, project and product filter bar,
 * column filters in a bottom sheet, sorting, printing and Excel export. InvoiceTradeReportScreen
 * holds the UI flags as Compose state and hands the same state objects to the top bar, the compact
 * filter dropdown and the table content. Every filter, sort, print and export change goes through
 * the per-type InvoiceTradeReportViewModel, whose filters state, filterConfigs map, paging flow
 * and totals are the data all helpers read. On first composition the date range is seeded from the
 * business financial year, and the paged list is refreshed on every resume after the first.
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
import com.garvatia.aino.data.model.InvoiceTradeReportOrderColumn
import com.garvatia.aino.data.model.InvoiceTradeReportType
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
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeReportField
import com.garvatia.aino.kmp.ui.model.columns.invoiceTradeFilterOptions
import com.garvatia.aino.kmp.ui.model.columns.invoiceTradeReportColumns
import com.garvatia.aino.kmp.ui.model.columns.invoiceTradeSortOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeSortOption
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeTopFilterState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.InvoiceTradeReportItemResponse
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeTableColumn
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Package
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.kmp.ui.component.RowContent
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.layout.width
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeFilterOption

// Sales or purchases trade report screen with filters, sorting, printing and Excel export.
@Composable
fun InvoiceTradeReportScreen(
    reportType: InvoiceTradeReportType,
    viewModel: InvoiceTradeReportViewModel = koinViewModel(
        key = "invoice-trade-${reportType.name}"
    ) {
        // The key includes the report type name, so sales and purchases each get their own view
        // model instance; parametersOf hands the type to the Koin definition that builds it.
        parametersOf(reportType)
    },
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // These paging items are shared by the table and by both export actions, which check itemCount
    // before exporting.
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    // topFiltersState is the view model's MutableState itself and is passed down so children
    // always read its latest value; topFilters below is a delegated read of it, so this screen
    // recomposes on every filter change.
    val topFiltersState = viewModel.filters
    val topFilters by topFiltersState
    // State made with plain remember is lost when the screen is recreated, so open sheets and
    // menus come back closed; the rememberSaveable values below (initialization, resume refresh,
    // loading states) survive recreation.
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // Saveable so that the financial year seeding below runs once per screen instance and not
    // again after a configuration change.
    val initialized = rememberSaveable { mutableStateOf(false) }
    // Saveable so that the first-resume skip in OnResume happens only once, not after each
    // recreation.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Holds the print type currently being produced; a non-null value means a print is loading,
    // and the top bar treats it as a loading flag for the menu button.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    // True when the window width is at most XL; in that case the filters and action buttons move
    // from the row above the table into a dropdown opened from the top bar.
    val isCompactWidth = isLessThanOrEqualTo(LocalWindowSize.current.width, WindowType.XL)
    val snackBar = LocalSnackBarHostState.current
    // The export actions show this text when no rows are loaded: a request to pick a product when
    // none is chosen, otherwise an empty-list message.
    val emptyListExportWarning =
        if (topFilters.productId == null) stringResource(TextKey.select_a_product_or_service)
        else stringResource(TextKey.empty_list)
    val totalLabel = stringResource(TextKey.total)
    val screenTitle = reportType.title()

    val screenPermissionName = reportType.permission()
    // Besides the report permission, the user needs view rights on at least one invoice kind for
    // the report type; for SALES, holding only "sale_return_invoice.view" is enough.
    val canViewInvoiceData = when (reportType) {
        InvoiceTradeReportType.SALES -> {
            businessValue.accessProfile.hasPermission("sale_invoice.view") ||
                businessValue.accessProfile.hasPermission("sale_return_invoice.view")
        }
        InvoiceTradeReportType.PURCHASES -> {
            businessValue.accessProfile.hasPermission("purchase_invoice.view") ||
                businessValue.accessProfile.hasPermission("purchase_return_invoice.view")
        }
    }
    // Example: a SALES user who has "reports.sales_by_invoice" but neither sale view permission
    // gets false, and both export menu items receive false.
    val canUseReport = businessValue.accessProfile.hasPermission(screenPermissionName) && canViewInvoiceData

    // Keyed on reportType, so the column, filter and sort definitions are rebuilt only when the
    // type changes; the filter and sort options are derived from these columns.
    val columns = remember(reportType) { invoiceTradeReportColumns(reportType) }
    val filterOptions = remember(reportType) { invoiceTradeFilterOptions(columns, reportType) }
    val sortOptions = remember(reportType) { invoiceTradeSortOptions(columns) }
    // The sort is stored in the OrderColumn filter config as an enum name. valueOf throws for a
    // name that is not an InvoiceTradeReportOrderColumn constant, and runCatching turns that into
    // null. Any null along the chain falls back to DATE_DESC.
    val currentSort = viewModel.filterConfigs[InvoiceTradeReportField.OrderColumn]
        ?.value
        ?.value
        ?.let { value -> runCatching { InvoiceTradeReportOrderColumn.valueOf(value) }.getOrNull() }
        ?: InvoiceTradeReportOrderColumn.DATE_DESC

    // The menu list is rebuilt on every composition, so each action closes over the current paging
    // items, warning text and canUseReport value.
    val popupMenuItems = listOf(
        PopUpMenuItem(
            1,
            PopUpItem.EXPORT_AND_PRINT,
            stringResource(TextKey.export_and_print),
            PhosphorIcons.Regular.Printer,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            false,
            false,
            canUseReport,
            {
                // itemCount counts only the items the paging list holds right now, so an empty or
                // not yet loaded list shows the warning instead of opening the print sheet.
                if (report.itemCount == 0) {
                    snackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short,
                    )
                } else {
                    showPrintSheet.value = true
                }
            }
        ),
        PopUpMenuItem(
            2,
            PopUpItem.EXPORT_TO_EXCEL,
            stringResource(TextKey.export_to_excel),
            PhosphorIcons.Regular.MicrosoftExcelLogo,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            false,
            false,
            canUseReport,
            {
                // Same empty-list check as printing; when rows are present the view model starts
                // the Excel export, and its result comes back through exportExcelData.
                if (report.itemCount == 0) {
                    snackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short,
                    )
                } else {
                    viewModel.exportExcel()
                }
            }
        )
    )

    // Receives the view model's print data together with the print type and page chosen in
    // onPrintRequested and the print loading state; its trailing callback hides the print sheet.
    HandlePrintState(
        viewModel.printData.value,
        isPrintLoading,
        printType.value,
        pageType.value,
    ) { showPrintSheet.value = false }

    // Handles the view model's Excel export result and drives isExcelLoading, which the top bar
    // reads.
    HandleExcelState(viewModel.exportExcelData.value, isExcelLoading)

    // Seed the date range with the financial year on first composition only.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // The effect restarts when the financial year dates change, but the saveable flag stops it
        // from overwriting filters the user has already changed. The copy arguments are
        // positional, so they follow the constructor order of InvoiceTradeTopFilterState: the two
        // financial year dates, then null, empty, null, empty for the next four parameters.
        if (!initialized.value) {
            viewModel.updateFilters(
                topFilters.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                    null,
                    "",
                )
            )
            // Set only after updateFilters, so any later restart of the effect skips the seeding.
            initialized.value = true
        }
    }

    // The first resume comes when the screen opens and only arms the flag, because the paging list
    // loads on its own then. Each later resume, for example after returning from an invoice or
    // contact opened from a row, refreshes the list.
    OnResume {
        if (shouldRefreshOnNextResume.value) {
            report.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // The bottom sheet works with the generic Filter type, so the options are cast. Each option is
    // then paired with the view model's config for its field; getValue throws if a field has no
    // config.
    val filters = filterOptions.map { it as Filter }.toMutableList()
    val filterConfigs = buildMap<Filter, FilterMutableItem> {
        filterOptions.forEach { option -> put(option as Filter, viewModel.filterConfigs.getValue(option.field)) }
    }.toMutableMap()
    // Print columns reuse the table column definitions unchanged.
    val printColumns = columns.map { it as TableColumn }.toMutableList()
    // For PURCHASES this holds the purchases preference key despite its name; it and the page type
    // key below are passed to PrintBottomSheet as its column and page type preference keys.
    val salesByInvoicePrintColumns =
        if (reportType == InvoiceTradeReportType.SALES) {
            preferencesFKeys.salesByInvoicePrintColumns
        } else {
            preferencesFKeys.purchasesByInvoicePrintColumns
        }
    val salesByInvoicePrintPageType =
        if (reportType == InvoiceTradeReportType.SALES) {
            preferencesFKeys.salesByInvoicePrintPageType
        } else {
            preferencesFKeys.purchasesByInvoicePrintPageType
        }

    // The sheet returns edits as a map keyed by Filter; onColumnFiltersUpdated translates them to
    // field keys for the view model.
    FilterBottomSheet(
        show = showFilterSheet,
        filterList = filters,
        filter = filterConfigs,
        onFilterChange = { updated -> onColumnFiltersUpdated(viewModel, updated) },
    )

    // The print type, page type and columns chosen in the sheet go to onPrintRequested, and
    // isPrintLoading is passed as the sheet's loading flag.
    PrintBottomSheet(
        show = showPrintSheet,
        columns = printColumns,
        columnsPreferenceKey = salesByInvoicePrintColumns,
        pageTypePreferenceKey = salesByInvoicePrintPageType,
        defaultPageType = PageType.A4_LANDSCAPE.name,
        isLoading = isPrintLoading.value,
        onPrint = { type, page, selectedColumns ->
            onPrintRequested(printType,pageType,viewModel,type,page,selectedColumns) }
    )

    // The root column fills the screen with the surface colour and applies paddingEndPortraitTop
    // around the Scaffold.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The top bar and the content receive the same state objects, so a filter or sort change
        // made in either the compact dropdown or the wide row reaches the same view model state.
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            topBar = {
                invoiceTradeReportTopBar(screenTitle,browseNavController,isCompactWidth,showCompactFilters,datePickerExpanded,businessValue,viewModel,showFilterSheet,showSort,sortOptions,currentSort,topFiltersState,isExcelLoading,isPrintLoading,popupMenuItems,showMenu)
            },
            containerColor = MaterialTheme.colorScheme.surface,
            content = {
                    paddingValues ->
                InvoiceTradeReportContent(isCompactWidth,report,columns,screenTitle,datePickerExpanded,businessValue,viewModel,showFilterSheet,showSort,sortOptions,currentSort,topFiltersState,browseNavController,totalLabel,paddingValues)
            }
        )
    }

}

/**
 * Binds the date range and project pickers to one filter state. Each callback copies the current
 * filters and changes only its own fields; clearing the project sets the id to null and the name
 * to empty. The trailing content adds the product dropdown.
 */
@Composable
private fun InvoiceTradeTopFilters(
    modifier: Modifier,
    filters: InvoiceTradeTopFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (InvoiceTradeTopFilterState) -> Unit
) {
    // showProjectFilter is always true here, so the project picker appears next to the dates in
    // both the wide and the compact layout.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = filters.startDate,
        endDate = filters.endDate,
        projectId = filters.projectId,
        projectName = filters.projectName,
        onDateSelected = { start, end ->
            onFiltersChange(filters.copy(startDate = start, endDate = end))
        },
        onProjectSelected = { id, label ->
            onFiltersChange(filters.copy(projectId = id, projectName = label))
        },
        onClearProject = {
            onFiltersChange(filters.copy(projectId = null, projectName = ""))
        },
        showProjectFilter = true
    ) {
        // The product dropdown gets the same modifier as the filter group.
        invoiceTradeTopFiltersProductDropdown(filters, modifier, onFiltersChange)
    }
}

/**
 * Adapts the report's sort options and sort callback to the shared ViewTabActionButtons. TABLE is
 * the only view type offered, and the view change callback does nothing. The sort options are cast
 * to TableSort. dropdownMenu is false in the wide row and true in the compact dropdown.
 */
@Composable
private fun InvoiceTradeActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceTradeSortOption>,
    currentSort: InvoiceTradeReportOrderColumn,
    onSortChange: (OrderColumn) -> Unit
) = ViewTabActionButtons(
    dropdownMenu,
    ViewTabActionConfig(
        showFilters,
        showSort,
        sortOptions.map { it as TableSort }.toMutableList(),
        currentSort,
        ListViewType.TABLE,
        onSortChange,
        {},
        mutableListOf(ListViewType.TABLE)
    )
)

/**
 * Maps the report type to its localized screen title.
 */
@Composable
private fun InvoiceTradeReportType.title(): String {
    val key = when (this) {
        InvoiceTradeReportType.SALES -> TextKey.sales_by_invoice
        InvoiceTradeReportType.PURCHASES -> TextKey.purchases_by_invoice
    }
    return stringResource(key)
}

/**
 * Name of the permission needed for this report; the screen combines it with an invoice view
 * permission to get canUseReport.
 */
private fun InvoiceTradeReportType.permission(): String = when (this) {
    InvoiceTradeReportType.SALES -> "reports.sales_by_invoice"
    InvoiceTradeReportType.PURCHASES -> "reports.purchases_by_invoice"
}

/**
 * Localized label for the Type column; invoice types outside these four fall back to their raw
 * enum name.
 */
@Composable
private fun InvoiceType.title(): String = when (this) {
    InvoiceType.SALE -> stringResource(TextKey.sales_invoice)
    InvoiceType.RETURN_FROM_SALE -> stringResource(TextKey.sales_return_invoice)
    InvoiceType.PURCHASE -> stringResource(TextKey.purchase_invoice)
    InvoiceType.RETURN_FROM_PURCHASE -> stringResource(TextKey.purchase_return_invoice)
    else -> name
}

// Scaffold content of the invoice trade report: top filters and actions (wide layouts only) above the report table.
@Composable
private fun InvoiceTradeReportContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<InvoiceTradeReportItemResponse>,
    columns: List<InvoiceTradeTableColumn>,
    title: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceTradeSortOption>,
    currentSort: InvoiceTradeReportOrderColumn,
    topFilters: MutableState<InvoiceTradeTopFilterState>,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (!isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 0.dp, horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the filters take the free width next to the action buttons.
                // Remembering the callbacks keyed on viewModel keeps them the same instances
                // across recompositions.
                InvoiceTradeTopFilters(
                    modifier = Modifier.weight(1f),
                    filters = topFilters.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onFiltersChange = remember(viewModel) { viewModel::updateFilters },
                )
                // The sort callback goes through onOrderColumnSelected, which casts the chosen
                // OrderColumn to the report's enum.
                InvoiceTradeActionButtons(
                    dropdownMenu = false,
                    showFilters = showFilterSheet,
                    showSort = showSort,
                    sortOptions = sortOptions,
                    currentSort = currentSort,
                    onSortChange = remember(viewModel) { { it: OrderColumn -> onOrderColumnSelected(viewModel, it) } },
                )
            }
        }

        // Remembered here so the table's scroll position is kept across recompositions of this
        // content.
        val tableState = rememberLazyListState()
        // Read on its own only to choose the empty-state title below.
        val selectedProductId = topFilters.value.productId
        // Rows are keyed by invoice id through peek, which reads an already loaded item without
        // triggering a page load; positions whose item is still null use their index instead.
        // Refresh and retry call the paging items directly. The helpers below draw the header, the
        // rows and the totals footer.
        Table(
            modifier = Modifier.fillMaxSize(),
            lazyTableState = tableState,
            list = report,
            key = remember(report) { { index: Int -> report.peek(index)?.let(::invoiceIdKey) ?: index } },
            columns = columns.map { it as TableColumn }.toMutableList(),
            listViewType = ListViewType.TABLE,
            onRefresh = remember(report) { report::refresh },
            onRetry = remember(report) { report::retry },
            tableHeader = { headerColumns(columns) },
            tableRow = { index, item ->
                InvoiceTradeReportRow(columns, browseNavController, this, index, item)
            },
            tableFooter = {
                InvoiceTradeReportTotalRow(columns, totalLabel, viewModel, this)
            },
            // Without a selected product the table asks the user to pick one.
            emptyTitle = if (selectedProductId == null) stringResource(TextKey.select_a_product_or_service) else title,
        )
    }
}

// Top filter callbacks: date range and customer picks, plus the product dropdown.
private fun invoiceTradeTopFiltersDateRange(
    onFiltersChange: (InvoiceTradeTopFilterState) -> Unit,
    filters: InvoiceTradeTopFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    onFiltersChange(filters.copy(startDate = start, endDate = end))
}

private fun invoiceTradeTopFiltersCustomerSelected(
    onFiltersChange: (InvoiceTradeTopFilterState) -> Unit,
    filters: InvoiceTradeTopFilterState,
    id: Long,
    name: String,
) {
    onFiltersChange(filters.copy(productId = id, productName = name))
}

/**
 * Product picker for the top filters. Its callbacks are remembered with the current filters as a
 * key, so every filter change creates new lambdas; a lambda kept from older filters would copy
 * stale dates or project back into the state. Selecting stores the product id and name and ignores
 * the other three callback values; removing sets them to null and empty.
 */
@Composable
private fun invoiceTradeTopFiltersProductDropdown(
    filters: InvoiceTradeTopFilterState,
    modifier: Modifier,
    onFiltersChange: (InvoiceTradeTopFilterState) -> Unit,
) {
    CustomDropdownMenuBox(
        modifier = modifier,
        label = stringResource(TextKey.product),
        dropdownType = DropdownType.PRODUCTS,
        leadingIcon = PhosphorIcons.Duotone.Package,
        selectedItemId = filters.productId,
        selectedItemName = filters.productName,
        onItemSelected = remember(onFiltersChange, filters) {
            { id, name, _, _, _ -> onFiltersChange(filters.copy(productId = id, productName = name)) }
        },
        onRemoveSelectedItem = remember(onFiltersChange, filters) {
            { onFiltersChange(filters.copy(productId = null, productName = "")) }
        },
        backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
        cacheKey = "InvoiceTradeReportProduct",
    )
}

// View type changes are ignored for this report.
private fun invoiceTradeActionButtonsOnViewTypeChange(it: ListViewType) {
}

// Top bar actions: on compact widths a filter button with the filter content,
// then the overflow menu button with its popup.
@Composable
private fun InvoiceTradeReportTopBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceTradeSortOption>,
    currentSort: InvoiceTradeReportOrderColumn,
    topFilters: MutableState<InvoiceTradeTopFilterState>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<*>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (isCompactWidth) {
            Box {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    onClick = { showCompactFilters.value = true },
                    iconSize = 18.dp,
                )
                // Rounds the theme's extraSmall shape to 20dp only for the content composed inside
                // this block, which holds the compact filter dropdown.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(20.dp)),
                ) {
                    InvoiceTradeFilterDropdown(
                        showCompactFilters = showCompactFilters,
                        datePickerExpanded = datePickerExpanded,
                        businessValue = businessValue,
                        viewModel = viewModel,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        sortOptions = sortOptions,
                        currentSort = currentSort,
                        topFilters = topFilters,
                    )
                }
            }
        }
        Box {
            // isPrintLoading is typed MutableState<*>, so only its null check matters here; either
            // an Excel export or a print of any type marks the menu button as loading.
            val isLoading = isExcelLoading.value || isPrintLoading.value != null
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                onClick = { showMenu.value = true },
                isLoading = isLoading,
                iconSize = 20.dp,
            )
            // Shows the print and Excel items built in InvoiceTradeReportScreen; dismissing the
            // popup resets showMenu.
            MyPopupMenu(
                menuItems = popupMenuItems,
                expanded = showMenu.value,
                onDismiss = { showMenu.value = false },
            )
        }
    }
}

/**
 * Top app bar of the invoice trade report with a back action and the report actions.
 */
@Composable
private fun invoiceTradeReportTopBar(title: String, browseNavController: NavHostController, isCompactWidth: Boolean, showCompactFilters: MutableState<Boolean>, datePickerExpanded: MutableState<Boolean>, businessValue: BusinessValue, viewModel: InvoiceTradeReportViewModel, showFilterSheet: MutableState<Boolean>, showSort: MutableState<Boolean>, sortOptions: List<InvoiceTradeSortOption>, currentSort: InvoiceTradeReportOrderColumn, topFilters: MutableState<InvoiceTradeTopFilterState>, isExcelLoading: MutableState<Boolean>, isPrintLoading: MutableState<PrintType?>, popupMenuItems: List<PopUpMenuItem>, showMenu: MutableState<Boolean>) {
    // The back action only calls navigateUp on the browse controller and is remembered per
    // controller. The actions come from InvoiceTradeReportTopBarActions, which receives the same
    // state objects as the content.
    AppBar(
        title = title,
        showBackButton = true,
        onBackClick = remember(browseNavController) { { browseNavController.navigateUp() } },
        showMoreButton = true,
        moreButtons = {
            InvoiceTradeReportTopBarActions(
                isCompactWidth,
                showCompactFilters,
                datePickerExpanded,
                businessValue,
                viewModel,
                showFilterSheet,
                showSort,
                sortOptions,
                currentSort,
                topFilters,
                isExcelLoading,
                isPrintLoading,
                popupMenuItems,
                showMenu
            )
        }
    )
}

/**
 * Precondition: the chosen sort must be an InvoiceTradeReportOrderColumn; any other OrderColumn
 * makes the cast throw ClassCastException.
 */
private fun onOrderColumnSelected(viewModel: InvoiceTradeReportViewModel, orderColumn: OrderColumn) {
    viewModel.updateOrderColumn(orderColumn as InvoiceTradeReportOrderColumn)
}

/**
 * Row key for the table; see the key lambda in InvoiceTradeReportContent.
 */
private fun invoiceIdKey(response: InvoiceTradeReportItemResponse) = response.invoiceId

/**
 * One header cell per column; isLast is true only for the final index.
 */
@Composable
private fun RowScope.headerColumns(columns: List<InvoiceTradeTableColumn>) {
    columns.forEachIndexed { index, col ->
        HeaderColumnContent(columnConfig = col, isLast = index == columns.lastIndex)
    }
}

/**
 * Cells of one report row, one per visible column; number and person cells link to their detail screens.
 */
@Composable
private fun RowScope.rowCells(columns: List<InvoiceTradeTableColumn>, index: Int, item: InvoiceTradeReportItemResponse, browseNavController: NavHostController) {
    columns.forEach { col ->
        val isLast = col == columns.last()
        when (col.field) {
            // Row numbers come from the list position; index 0 shows "1".
            InvoiceTradeReportField.RowNumber -> RowColumnTextContent(text = (index + 1).toString(), columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.Type -> RowColumnTextContent(text = item.type.title(), columnConfig = col, isLast = isLast)
            // A missing date shows "-"; a present one is formatted as YYYY_MM_DD.
            InvoiceTradeReportField.Date -> RowColumnTextContent(text = item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-", columnConfig = col, isLast = isLast)
            // The number opens the invoice by its invoiceId. The click lambda is remembered per
            // item, so a reused row gets a lambda for its new invoice.
            InvoiceTradeReportField.Number -> RowColumnLinkContent(
                text = item.number.toString(),
                columnConfig = col,
                isLast = isLast,
                onClick = remember(browseNavController, item) { { browseNavController.navigate(Routes.InvoiceView(item.invoiceId)) } }
            )
            InvoiceTradeReportField.Reference -> RowColumnTextContent(text = item.reference, columnConfig = col, isLast = isLast)
            // A row without contactId shows the person as plain text because there is no contact
            // to open.
            InvoiceTradeReportField.Person -> item.contactId?.let { contactId ->
                RowColumnLinkContent(
                    text = item.person,
                    columnConfig = col,
                    isLast = isLast,
                    onClick = remember(browseNavController, contactId) { { browseNavController.navigate(Routes.ContactView(contactId)) } }
                )
            } ?: RowColumnTextContent(text = item.person, columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.Quantity -> RowColumnTextContent(text = item.quantity.formatDecimal(), columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.Unit -> RowColumnTextContent(text = item.unit, columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.UnitPrice -> RowColumnTextContent(text = item.unitPrice.formatCurrency(), columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.Amount -> RowColumnTextContent(text = item.amount.formatCurrency(), columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.Discount -> RowColumnTextContent(text = item.discount.formatCurrency(), columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.Tax -> RowColumnTextContent(text = item.tax.formatCurrency(), columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.TotalAmount -> RowColumnTextContent(text = item.totalAmount.formatCurrency(), columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.Checkout -> RowColumnTextContent(text = item.checkout.formatCurrency(), columnConfig = col, isLast = isLast)
            InvoiceTradeReportField.Remaining -> RowColumnTextContent(text = item.remaining.formatCurrency(), columnConfig = col, isLast = isLast)
            // The sort field has no cell in rows.
            InvoiceTradeReportField.OrderColumn -> Unit
        }
    }
}

// Draws one item row of the report table.
@Composable
private fun InvoiceTradeReportRow(
    columns: List<InvoiceTradeTableColumn>,
    browseNavController: NavHostController,
    reorderableCollectionItemScope: ReorderableCollectionItemScope,
    index: Int,
    item: InvoiceTradeReportItemResponse
) {
    // Rows are never marked selected; the cells are drawn in the RowScope that RowContent
    // provides.
    RowContent(isSelected = false) {
        rowCells(columns, index, item, browseNavController)
    }
}

// Draws the totals row under the report table.
@Composable
private fun InvoiceTradeReportTotalRow(
    columns: List<InvoiceTradeTableColumn>,
    totalLabel: String,
    viewModel: InvoiceTradeReportViewModel,
    rowScope: RowScope
) {
    // Matches the table layout with one cell per column: the label goes in the Person column, view
    // model totals go under the summed columns, and every other column, including UnitPrice and
    // RowNumber, gets blank text. Each total is read through its value, so the footer recomposes
    // when the view model updates it.
    for (column in columns) {
        val cellText = when (column.field) {
            InvoiceTradeReportField.Person -> totalLabel
            InvoiceTradeReportField.Quantity -> viewModel.totalQuantity.value.formatDecimal()
            InvoiceTradeReportField.Amount -> viewModel.totalAmount.value.formatCurrency()
            InvoiceTradeReportField.Discount -> viewModel.totalDiscount.value.formatCurrency()
            InvoiceTradeReportField.Tax -> viewModel.totalTax.value.formatCurrency()
            InvoiceTradeReportField.TotalAmount -> viewModel.totalFinalAmount.value.formatCurrency()
            InvoiceTradeReportField.Checkout -> viewModel.totalCheckout.value.formatCurrency()
            InvoiceTradeReportField.Remaining -> viewModel.totalRemaining.value.formatCurrency()
            else -> ""
        }
        // isLast uses the same equality test as rowCells, so the footer's last cell matches the
        // rows.
        rowScope.RowColumnTextContent(
            text = cellText,
            columnConfig = column,
            isLast = column == columns.last(),
        )
    }
}

// Handlers for column filters and printing, and the composable filter dropdown
// that lays out the top filters and action buttons.
@Composable
private fun InvoiceTradeFilterDropdown(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceTradeSortOption>,
    currentSort: InvoiceTradeReportOrderColumn,
    topFilters: MutableState<InvoiceTradeTopFilterState>
) {
    // Compact version of the wide filter row: the same top filters and action buttons stacked in a
    // 300dp-wide column inside IosDropdownMenu. It is shown while showCompactFilters is true, and
    // dismissing sets it back to false.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = { showCompactFilters.value = false },
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .width(300.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Unlike in the wide row, these callbacks are not remembered and are created anew on
            // each composition.
            InvoiceTradeTopFilters(
                modifier = Modifier.fillMaxWidth(),
                filters = topFilters.value,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                onFiltersChange = viewModel::updateFilters
            )

            // dropdownMenu is true here; the sort lambda does the same cast as
            // onOrderColumnSelected and has the same precondition.
            InvoiceTradeActionButtons(
                dropdownMenu = true,
                showFilters = showFilterSheet,
                showSort = showSort,
                sortOptions = sortOptions,
                currentSort = currentSort,
                onSortChange = { viewModel.updateOrderColumn(it as InvoiceTradeReportOrderColumn) }
            )
        }
    }
}

/**
 * Turns the sheet's Filter-keyed map back into the field-keyed map the view model takes. Every key
 * must be an InvoiceTradeFilterOption or the cast throws. If two options share a field, associate
 * keeps the later entry.
 */
private fun onColumnFiltersUpdated(
    viewModel: InvoiceTradeReportViewModel,
    updated: Map<Filter, FilterMutableItem>
) {
    val columnFilters = updated.entries.associate { (filter, itemFilter) ->
        (filter as InvoiceTradeFilterOption).field to itemFilter
    }
    viewModel.updateColumnFilters(columnFilters)
}

private fun onPrintRequested(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    viewModel: InvoiceTradeReportViewModel,
    type: PrintType,
    selectedPageType: PageType,
    selectedColumns: List<PrintColumn>
) {
    // The chosen type and page are stored before printing, so HandlePrintState is composed with
    // the matching type and page when the print data arrives. The view model then prints with the
    // selected page type and columns.
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, selectedColumns)
}
