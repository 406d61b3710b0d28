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

// Sales or purchases trade report screen with filters, sorting, printing and Excel export.
@Composable
fun InvoiceTradeReportScreen(
    reportType: InvoiceTradeReportType,
    viewModel: InvoiceTradeReportViewModel = koinViewModel(
        key = "invoice-trade-${reportType.name}"
    ) {
        // The Koin key includes the report type name, so sales and purchases each keep their own
        // view model instance and filters instead of sharing one.
        parametersOf(reportType)
    },
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    val topFiltersState = viewModel.filters
    val topFilters by topFiltersState
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // Saveable so the financial-year seeding below runs once per saved screen state and does not
    // overwrite the user's chosen filters after recreation.
    val initialized = rememberSaveable { mutableStateOf(false) }
    // Saveable so the first resume after recreation is not mistaken for the initial one.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    val isCompactWidth = isLessThanOrEqualTo(LocalWindowSize.current.width, WindowType.XL)
    val snackBar = LocalSnackBarHostState.current
    // With no product selected an empty list is expected, so the warning asks for a product rather
    // than reporting an empty list.
    val emptyListExportWarning =
        if (topFilters.productId == null) stringResource(TextKey.select_a_product_or_service)
        else stringResource(TextKey.empty_list)
    val totalLabel = stringResource(TextKey.total)
    val screenTitle = reportType.title()

    val screenPermissionName = reportType.permission()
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
    // The report needs the screen permission plus view access to at least one of the regular or
    // return invoice types for this report.
    val canUseReport = businessValue.accessProfile.hasPermission(screenPermissionName) && canViewInvoiceData

    // Keyed on the report type so columns, and the filter and sort options derived from them, are
    // rebuilt when the type changes.
    val columns = remember(reportType) { invoiceTradeReportColumns(reportType) }
    val filterOptions = remember(reportType) { invoiceTradeFilterOptions(columns, reportType) }
    val sortOptions = remember(reportType) { invoiceTradeSortOptions(columns) }
    // Falls back to DATE_DESC when no order value is stored or the stored name is not an enum
    // constant; valueOf throws in that case and runCatching turns it into null.
    val currentSort = viewModel.filterConfigs[InvoiceTradeReportField.OrderColumn]
        ?.value
        ?.value
        ?.let { value -> runCatching { InvoiceTradeReportOrderColumn.valueOf(value) }.getOrNull() }
        ?: InvoiceTradeReportOrderColumn.DATE_DESC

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
                // itemCount is the number of rows the paging list currently holds; with zero rows
                // the print sheet is not opened.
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
                // Same empty check as printing, so an export is never requested for an empty list.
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

    // When the print state returns to none, the print sheet is closed.
    HandlePrintState(
        data = viewModel.printData.value,
        isPrintLoading = isPrintLoading,
        printType = printType.value,
        pageType = pageType.value,
        onStateNone = { showPrintSheet.value = false },
    )

    HandleExcelState(
        data = viewModel.exportExcelData.value,
        isExcelLoading = isExcelLoading,
    )

    // Seed the date range with the financial year on first composition only.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // The effect reruns when the financial-year dates change, but this guard keeps the dates
        // from being reseeded after the first run.
        if (!initialized.value) {
            // Positional copy: the first two arguments set the date range to the financial year,
            // and the remaining four are reset to null or empty.
            viewModel.updateFilters(
                filters = topFilters.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                    null,
                    "",
                )
            )
            // Set only after the filters are updated, so a cancelled effect leaves the flag false
            // and the seeding runs again.
            initialized.value = true
        }
    }

    OnResume {
        // The first resume only arms the flag, so the initial load is not refreshed twice. Later
        // resumes reload the list.
        if (shouldRefreshOnNextResume.value) {
            report.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    val filters = filterOptions.map { it as Filter }.toMutableList()
    val filterConfigs = buildMap<Filter, FilterMutableItem> {
        // getValue throws if the view model has no config for a filter field, so every filter
        // option needs a matching entry.
        filterOptions.forEach { option -> put(option as Filter, viewModel.filterConfigs.getValue(option.field)) }
    }.toMutableMap()
    val printColumns = columns.map { it as TableColumn }.toMutableList()
    // Despite the name, purchase reports read and store the purchases column preference.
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

    FilterBottomSheet(
        showSheet = showFilterSheet,
        filters = filters,
        filedConfigs = filterConfigs,
        onChange = { updated -> InvoiceTradeReportScreenLambda27_0(viewModel, updated) },
    )

    // The default page type matches the initial pageType, A4_LANDSCAPE.
    PrintBottomSheet(
        showSheet = showPrintSheet,
        columns = printColumns,
        selectedColumnKeys = salesByInvoicePrintColumns,
        selectedPageType = salesByInvoicePrintPageType,
        defaultPageType = PageType.A4_LANDSCAPE.name,
        isLoading = isPrintLoading.value,
        onConfirm = { type, page, selectedColumns ->
            InvoiceTradeReportScreenLambda29_0(printType,pageType,viewModel,type,page,selectedColumns) }
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            topBar = {
                InvoiceTradeReportScreenLambda30_0(screenTitle,browseNavController,isCompactWidth,showCompactFilters,datePickerExpanded,businessValue,viewModel,showFilterSheet,showSort,sortOptions,currentSort,topFiltersState,isExcelLoading,isPrintLoading,popupMenuItems,showMenu)
            },
            containerColor = MaterialTheme.colorScheme.surface,
            content = {
                    paddingValues ->
                InvoiceTradeReportScreenLambda30_1(isCompactWidth,report,columns,screenTitle,datePickerExpanded,businessValue,viewModel,showFilterSheet,showSort,sortOptions,currentSort,topFiltersState,browseNavController,totalLabel,paddingValues)
            }
        )
    }

}
