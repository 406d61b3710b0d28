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

/**
 * Report screen listing invoice totals per contact. Rows are paged from the view model, filters
 * and sort live in the view model, and print and Excel export are offered only when the access
 * profile allows the report.
 */
@Composable
fun InvoiceSummaryByContactScreen(
    viewModel: InvoiceSummaryByContactViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    val report: LazyPagingItems<InvoiceSummaryByContactItemResponse> =
        viewModel.reportPaging.collectAsLazyPagingItems()

    // --- Persistent filter state from VM ---
    val topFilters = viewModel.filters
    val invoiceType = viewModel.invoiceType

    // --- UI toggles (local only) ---
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // Saveable so the financial-year defaults are applied once per screen instance, even across
    // configuration changes, and never overwrite filters the user has since changed.
    val initialized = rememberSaveable { mutableStateOf(false) }
    // Saveable so a recreated screen does not treat its next resume as the first one and skip a
    // refresh.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember {
        mutableStateOf(PageType.A4_LANDSCAPE)
    }
    // Saveable so an export already in progress still shows as loading after recreation. printType
    // and pageType are only remembered and reset.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }

    // Compact layout covers every width up to and including XL.
    val isCompactWidth = LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)
    val mySnackBar = LocalSnackBarHostState.current
    // Resolved here in composition because the onClick lambdas are not composable and cannot look
    // up strings themselves.
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    val totalLabel = stringResource(TextKey.total)
    val title = stringResource(TextKey.invoice_summary_by_contact)

    // --- Permissions ---
    val canViewInvoiceData = businessValue.accessProfile.hasPermission("sale_invoice.view") ||
            businessValue.accessProfile.hasPermission("sale_return_invoice.view") ||
            businessValue.accessProfile.hasPermission("purchase_invoice.view") ||
            businessValue.accessProfile.hasPermission("purchase_return_invoice.view")
    // The report needs its own permission plus view rights on at least one of the four invoice
    // kinds.
    val canUseReport = businessValue.accessProfile.hasPermission("reports.invoice_summary_by_contact") &&
            canViewInvoiceData
    // Without this permission, the profit column, its filter and its sort are all removed below.
    val canViewProfit = businessValue.accessProfile.hasPermission("sale_invoice.invoice_profit")

    // --- Columns / filters / sort options ---
    val allColumns = remember { invoiceSummaryByContactColumns() }
    // Keyed on the permission so the list is rebuilt if the access profile changes while the
    // screen is shown.
    val columns = remember(canViewProfit) {
        allColumns.filterNot { column ->
            !canViewProfit && column.field == InvoiceSummaryByContactField.Profit
        }
    }
    val filterOptions = remember(canViewProfit) {
        invoiceSummaryByContactFilterOptions(allColumns).filterNot { option ->
            !canViewProfit && option.field == InvoiceSummaryByContactField.Profit
        }
    }
    // Removes the sort option whose ascending key is profit. Its descending form belongs to the
    // same option, so it goes too.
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
            id = 1,
            item = PopUpItem.EXPORT_AND_PRINT,
            title = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconColor = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            isVisible = canUseReport,
            onClick = {
                if (report.itemCount == 0) {
                    // itemCount only counts rows loaded so far. It is also zero while the first
                    // page is still loading, so export is refused then as well.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showPrintSheet.value = true
                }
            }
        ),
        PopUpMenuItem(
            id = 2,
            item = PopUpItem.EXPORT_TO_EXCEL,
            title = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconColor = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            isVisible = canUseReport,
            onClick = {
                if (report.itemCount == 0) {
                    // Same empty check as print, so the view model is never asked to export an
                    // empty list.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    viewModel.exportExcel()
                }
            }
        )
    )

    // --- Print / Excel states ---
    HandlePrintState(
        data = viewModel.printData.value,
        isPrintLoading = isPrintLoading,
        printType = printType.value,
        pageType = pageType.value,
        filePath = null,
        helper = null,
        mySnackBar = null,
        onDimiss = { showPrintSheet.value = false }
    )
    HandleExcelState(
        data = viewModel.exportExcelData.value,
        isExcelLoading = isExcelLoading,
        filePath = null,
        shareHelper = null,
        mySnackBar = null
    )

    // --- Initialize filters when financial-year boundaries become known ---
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // The effect reruns whenever either year boundary changes, but the flag set below means
        // only the first run applies them. Later changes to the boundaries leave the filters
        // untouched.
        if (!initialized.value) {
            // The arguments to copy are positional, so their order must match the parameters of
            // the filter value's copy.
            viewModel.updateFilters(
                topFilterValue(topFilters)
                    .copy(
                        businessValue.financialYearStartDate,
                        businessValue.financialYearEndDate,
                        null,
                        ""
                    )
            )
            // Set even if the boundaries were still unset on this first run.
            initialized.value = true
        }
    }

    // --- Refresh on resume ---
    OnResume {
        // The first resume after composition is skipped because collecting the paging flow already
        // loads the first page. Every later resume, such as returning from another screen, reloads
        // the data.
        if (shouldRefreshOnNextResume.value) {
            // Reloads the paged data from the start with the current filters.
            report.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // --- Filter sheet ---
    FilterBottomSheet(
        showBottomSheet = showFilterSheet,
        filterOptions = filterOptions.map { it as Filter }.toMutableList(),
        filterConfigs = filterOptions
            .associate { option -> option to viewModel.filterConfigs.getValue(option.field) }
            .mapKeys { (option, _) -> option as Filter }
            .toMutableMap(),
        onFilterApplied = { updatedConfigs ->
            onFilterConfirmed(viewModel, updatedConfigs)
        }
    )

    // --- Print sheet ---
    PrintBottomSheet(
        showBottomSheet = showPrintSheet,
        allFields = columns.map { it as TableColumn }.toMutableList(),
        selectedFields = preferencesFKeys.invoiceSummaryByContactPrintColumns,
        pageType = preferencesFKeys.invoiceSummaryByContactPrintPageType,
        temporaryPageType = "A4_LANDSCAPE",
        isPrintLoading = isPrintLoading.value,
        onPrintExcelOrPdf = { type, selectedPageType, selectedColumns ->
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
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                topBarContent(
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
                bodyContent(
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
