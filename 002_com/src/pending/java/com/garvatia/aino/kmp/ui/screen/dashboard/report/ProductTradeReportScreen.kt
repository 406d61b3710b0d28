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

/**
 * Screen for one product trade report. The view model key includes the report type, so sales and
 * purchases each keep their own view model, filters and paging state.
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
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    val topFilters by viewModel.filters
    val displayType by viewModel.displayType
    var showFilterSheet = remember { mutableStateOf(false) }
    var showPrintSheet = remember { mutableStateOf(false) }
    var showSort = remember { mutableStateOf(false) }
    var showCompactFilters = remember { mutableStateOf(false) }
    var showMenu = remember { mutableStateOf(false) }
    var datePickerExpanded = remember { mutableStateOf(false) }
    val initialized = rememberSaveable { mutableStateOf(false) }
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    var printType = remember { mutableStateOf<PrintType?>(null) }
    // Starts as A4_LANDSCAPE, the same value passed as defaultPageType to the print sheet.
    var pageType = remember { mutableStateOf<PageType?>(PageType.A4_LANDSCAPE) }
    // The loading flags are saveable so a running print or Excel export still shows as busy after
    // recreation. The sheet and menu flags use plain remember and reset to closed.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    // The comparison includes XL itself, so widths up to and including XL count as compact.
    val isCompactWidth = isLessThanOrEqualTo(LocalWindowSize.current.width, WindowType.XL)
    val mySnackBar = LocalSnackBarHostState.current
    // These strings are resolved during composition because the onClick lambdas below are not
    // composable and cannot look them up.
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    val totalLabel = stringResource(TextKey.total)

    val title = reportType.title()
    val permission = reportType.permission()
    val canViewInvoiceData =
        when (reportType) {
            ProductTradeReportType.SALES ->
                businessValue.accessProfile.hasPermission("sale_invoice.view") ||
                    businessValue.accessProfile.hasPermission("sale_return_invoice.view")
            ProductTradeReportType.PURCHASES ->
                businessValue.accessProfile.hasPermission("purchase_invoice.view") ||
                    businessValue.accessProfile.hasPermission("purchase_return_invoice.view")
        }
    // The report needs its own permission plus view rights on the matching invoices or return
    // invoices; without both, the export and print items are disabled.
    val canUseReport = businessValue.accessProfile.hasPermission(permission) && canViewInvoiceData
    val columns = remember(reportType) { productTradeReportColumns(reportType) }
    val filterOptions = remember(reportType) { productTradeFilterOptions(columns) }
    val sortOptions = remember(reportType) { productTradeSortOptions(columns) }
    // Falls back to CODE_ASC when no sort is stored, the stored value is not a String, or it names
    // no ProductTradeReportOrderColumn entry; valueOf throws for unknown names and runCatching
    // turns that into null.
    val currentSort =
        viewModel.filterConfigs[ProductTradeReportField.OrderColumn]
            ?.value
            ?.value
            ?.let { value -> value as? String }
            ?.let { value -> runCatching { ProductTradeReportOrderColumn.valueOf(value) }.getOrNull() }
            ?: ProductTradeReportOrderColumn.CODE_ASC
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
                // itemCount counts only the rows the pager has loaded so far, so a report that has
                // not finished its first load also gets this warning.
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short,
                )
            } else {
                showPrintSheet.value = true
            }
        },
    )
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
    // List order sets the menu order and decides which item is last and so has no divider.
    val popupMenuItems = listOf(exportAndPrint, exportToExcel)
    val printData = viewModel.printData.value
    val exportExcelData = viewModel.exportExcelData.value

    HandlePrintState(
        result = printData,
        isLoading = isPrintLoading,
        printType = printType.value,
        pageType = pageType.value,
        onDismissSheet = { showPrintSheet.value = false },
    )
    HandleExcelState(
        result = exportExcelData,
        isExcelLoading = isExcelLoading,
    )

    // Seed the date range from the financial year only once.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // initialized is saveable, so the seed survives recreation. The effect restarts when the
        // financial year dates change, but this guard stops it from overwriting a range the user
        // has already picked.
        if (!initialized.value) {
            // The arguments are positional, so their order has to follow the first four parameters
            // of the filters' copy: start date, end date, then null and an empty string.
            viewModel.updateFilters(
                topFilters.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                ),
            )
            initialized.value = true
        }
    }
    // The first resume only arms the flag; later resumes refresh the report.
    OnResume {
        // The first resume comes right after the first composition, while the pager is already
        // loading, so it only arms the flag. Later resumes, such as coming back from a source
        // document, reload the report. The flag is saveable so recreation does not skip a refresh.
        if (shouldRefreshOnNextResume.value) {
            report.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // getValue throws if any filter option's field has no entry in the view model's filterConfigs,
    // so every option from productTradeFilterOptions needs a config.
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
        // The chosen print and page types are kept in state before the request starts, so
        // HandlePrintState renders the result with the same settings.
        pageType.value = selectedPageType
        viewModel.print(selectedPrintType, selectedPageType, selectedColumns)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                ProductTradeReportTopBar(
                    title = title,
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showCompactFilters = showCompactFilters,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showSort = showSort,
                    sortOptions = sortOptions,
                    currentSort = currentSort,
                    topFilters = topFilters,
                    displayType = displayType,
                    completeFilters = {
                        ProductTradeReportFiltersRow(
                            businessValue = businessValue,
                            viewModel = viewModel,
                            showFilterSheet = showFilterSheet,
                            showSort = showSort,
                            sortOptions = sortOptions,
                            currentSort = currentSort,
                            topFilters = topFilters,
                            displayType = displayType,
                            datePickerExpanded = datePickerExpanded,
                            trailingActionsContent = {
                                if (isExcelLoading.value) {
                                    // At most one spinner shows, even if a print and an Excel
                                    // export are both pending.
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(18.dp),
                                        strokeWidth = 2.3.dp,
                                        color = MaterialTheme.colorScheme.onSurface,
                                    )
                                } else if (isPrintLoading.value != null) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(18.dp),
                                        strokeWidth = 2.3.dp,
                                        color = MaterialTheme.colorScheme.onSurface,
                                    )
                                }
                                Box {
                                    // The menu stays disabled while either export is running, so a
                                    // second export cannot start before the first result is
                                    // handled.
                                    IconButton(
                                        enabled = isExcelLoading.value.not() && isPrintLoading.value == null,
                                        onClick = { showMenu.value = true },
                                    ) {
                                        Icon(
                                            modifier = Modifier.size(24.dp),
                                            imageVector = PhosphorIcons.Regular.DotsThreeCircleVertical,
                                            contentDescription = null,
                                            tint = MaterialTheme.colorScheme.onSurface,
                                        )
                                    }
                                    DropdownMenu(
                                        expanded = showMenu.value,
                                        onDismissRequest = { showMenu.value = false },
                                    ) {
                                        popupMenuItems.onEachIndexed { index, item ->
                                            val isLast = index == popupMenuItems.lastIndex
                                            DropdownMenuItem(
                                                enabled = item.isEnabled,
                                                text = {
                                                    Column(modifier = Modifier.wrapContentWidth()) {
                                                        Text(
                                                            text = item.name,
                                                            color = if (item.isEnabled) item.textColor else MaterialTheme.colorScheme.outline,
                                                        )
                                                        // Every item except the last gets a divider, unless
                                                        // the item asks for one with showDivider.
                                                        if (item.showDivider || !isLast) {
                                                            VerticalDivider(
                                                                modifier = Modifier.fillMaxWidth(),
                                                                thickness = 1.dp,
                                                                color = MaterialTheme.colorScheme.outlineVariant,
                                                            )
                                                        }
                                                    }
                                                },
                                                onClick = {
                                                    if (item.isEnabled) {
                                                        // The menu closes before the action runs, so a
                                                        // warning snackbar or the print sheet is not shown
                                                        // under an open menu.
                                                        showMenu.value = false
                                                        item.onClick()
                                                    }
                                                },
                                                leadingIcon = {
                                                    Icon(
                                                        modifier = Modifier.size(24.dp),
                                                        imageVector = item.icon,
                                                        contentDescription = item.name,
                                                        tint = if (item.isEnabled) item.iconColor else MaterialTheme.colorScheme.outline,
                                                    )
                                                },
                                            )
                                        }
                                    }
                                }
                            },
                        )
                    },
                    filterBottomSheet = {},
                )
            },
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .background(MaterialTheme.colorScheme.background),
            ) {
                // On compact widths a second filters row goes in the body, with no trailing
                // actions, so the export menu is only reachable from the row inside the top bar.
                if (isCompactWidth) {
                    ProductTradeReportFiltersRow(
                        businessValue = businessValue,
                        viewModel = viewModel,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        sortOptions = sortOptions,
                        currentSort = currentSort,
                        topFilters = topFilters,
                        displayType = displayType,
                        datePickerExpanded = datePickerExpanded,
                        trailingActionsContent = {},
                    )
                }

                // weight(1f) gives the table all the height left below the filters. Opening a
                // source document navigates to "route/entityId", and launchSingleTop stops the
                // same destination from being stacked twice.
                ProductTradeReportDataSection(
                    modifier = Modifier.weight(1f),
                    totalLabel = totalLabel,
                    contentPadding = PaddingValues(vertical = 12.dp),
                    report = report,
                    columns = columns,
                    displayType = displayType,
                    onNavigateToSourceDetail = { route, entityId ->
                        browseNavController.navigate("$route/$entityId") { launchSingleTop = true }
                    },
                )
            }
        }
    }
}
