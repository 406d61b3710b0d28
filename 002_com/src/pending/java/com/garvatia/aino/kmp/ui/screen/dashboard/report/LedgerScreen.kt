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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.LedgerReportOrderColumn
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
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
@Suppress("ktlint:standard:function-naming", "ParamsComparedByRef")
fun LedgerScreen(
    viewModel: LedgerReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    val reports = viewModel.reportPaging.collectAsLazyPagingItems()
    val filters by viewModel.filters
    val selection by viewModel.selection
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // rememberSaveable keeps this across configuration changes, so the filter reset is not
    // repeated after a rotation.
    val initialized = rememberSaveable { mutableStateOf(false) }
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Holds the print type being produced, with null meaning idle. The top bar's isPrinting flag
    // is derived from it being non-null.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    val windowSize = LocalWindowSize.current
    // Any width up to and including XL uses the compact layout.
    val isCompactWidth = windowSize.width.isLessThanOrEqualTo(WindowType.XL)
    val mySnackBar = LocalSnackBarHostState.current
    // Shown when an export is tried with no rows. It asks for an account when none is selected;
    // otherwise it says the list is empty.
    val exportAccessMessage = if (selection.accountId == null) {
        stringResource(TextKey.select_an_account)
    } else {
        stringResource(TextKey.empty_list)
    }
    val totalLabel = stringResource(TextKey.total)
    // The stored sort is a string. A null, missing or unknown name falls back to DATE_ASC, because
    // runCatching turns the valueOf exception into null.
    val currentSort = viewModel.filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value
        ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: LedgerReportOrderColumn.DATE_ASC
    val popUpMenuItemList = listOf(
        PopUpMenuItem(
            id = 1,
            popUpType = PopUpItem.EXPORT_AND_PRINT,
            text = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            textColor = MaterialTheme.colorScheme.onSurface,
            iconColor = MaterialTheme.colorScheme.onSurface,
            access = businessValue.accessProfile.hasPermission("reports.account_book"),
            onClick = {
                if (reports.itemCount == 0) {
                    // itemCount counts only the rows loaded so far, so this is a zero-row check,
                    // not a total.
                    mySnackBar.showWarningSnackbar(
                        message = exportAccessMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showPrintSheet.value = true
                }
            },
        ),
        PopUpMenuItem(
            id = 2,
            popUpType = PopUpItem.EXPORT_TO_EXCEL,
            text = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            textColor = MaterialTheme.colorScheme.onSurface,
            iconColor = MaterialTheme.colorScheme.onSurface,
            access = businessValue.accessProfile.hasPermission("reports.account_book"),
            onClick = {
                if (reports.itemCount == 0) {
                    mySnackBar.showWarningSnackbar(
                        message = exportAccessMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    viewModel.exportExcel()
                }
            },
        )
    )
    val printViewData = viewModel.printData.value
    // Reacts to the print result. onReset closes the print sheet.
    HandlePrintState(
        printViewData = printViewData,
        isPrintLoading = isPrintLoading,
        printType = printType.value,
        pageType = pageType.value,
        onReset = { showPrintSheet.value = false },
    )
    val exportExcelViewData = viewModel.exportExcelData.value
    HandleExcelState(
        exportExcelViewData = exportExcelViewData,
        isExportLoading = isExcelLoading,
    )
    // Filters whose type is NONE have no editor, so they are kept out of the sheet.
    val filterItemList = LedgerReportFilter.entries.filter { it.filterType != FilterFiledType.NONE }.map { it as Filter }
    // The keys are widened to Filter for the shared sheet, and the map is copied so the sheet can
    // change its own copy.
    val filterMap = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap()
    val initialPrintItems = preferencesFKeys.ledgerReportPrintColumns
    val initialPageType = preferencesFKeys.ledgerReportPrintPageType
    val financialYearStartDate = businessValue.financialYearStartDate
    val financialYearEndDate = businessValue.financialYearEndDate
    // Keyed on the financial-year dates, but the saveable flag lets the reset run only once per
    // saved screen state. Later date changes or recreations after a rotation leave the user's
    // filters as they are.
    LaunchedEffect(financialYearStartDate, financialYearEndDate) {
        if (!initialized.value) {
            // The positional copy fills the first four fields of the filters with the year start,
            // year end, null and an empty string.
            viewModel.updateFilters(
                filters.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                )
            )
            initialized.value = true
        }
    }
    // The first resume only arms the flag; later resumes reload the report.
    OnResume {
        if (shouldRefreshOnNextResume.value) {
            // Reloads the paged report so the data reflects changes made while the screen was in
            // the background.
            reports.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }
    FilterBottomSheet(
        showFilterSheet = showFilterSheet,
        filterItemList = filterItemList.toMutableList(),
        filterMap = filterMap,
        onUpdateFilters = viewModel::updateFilter,
    )
    PrintBottomSheet(
        show = showPrintSheet,
        printItemList = LedgerReportColumn.entries.toMutableList(),
        initialPrintItems = initialPrintItems,
        initialPageType = initialPageType,
        defaultPageType = "A4_LANDSCAPE",
        isPrintLoading = isPrintLoading.value,
        onPrint = { type, selectedPageType, printItems ->
            printType.value = type
            pageType.value = selectedPageType
            when (type) {
                // Only direct printing passes the chosen columns.
                PrintType.PRINT -> viewModel.printLedgerReport(printItems)
                // Both WEB and NET go through the PDF export, which takes no column list.
                PrintType.WEB, PrintType.NET -> viewModel.exportPdfLedgerReport()
            }
        }
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            topBar = {
                TopBarSection(
                    header = {
                        LedgerTopBar(
                            browseNavController = browseNavController,
                            isCompactWidth = isCompactWidth,
                            showCompactFilters = showCompactFilters,
                            datePickerExpanded = datePickerExpanded,
                            businessValue = businessValue,
                            filters = filters,
                            selection = selection,
                            viewModel = viewModel,
                            onFilterClick = { showFilterSheet.value = true },
                            onSortClick = { showSort.value = true },
                            currentSort = currentSort,
                            isExportLoading = isExcelLoading.value,
                            isPrinting = isPrintLoading.value != null,
                            popUpMenuItemList = popUpMenuItemList,
                            showMenu = showMenu,
                        )
                    }
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
            content = { paddingValues ->
                ContentSection(
                    content = {
                        LedgerContent(
                            isLessThanXL = isCompactWidth,
                            reports = reports,
                            datePickerExpanded = datePickerExpanded.value,
                            businessValue = businessValue,
                            filters = filters,
                            selection = selection,
                            viewModel = viewModel,
                            onFilterClick = { showFilterSheet.value = true },
                            onSortClick = { showSort.value = true },
                            sort = currentSort,
                            browseNavController = browseNavController,
                            totalLabel = totalLabel,
                            paddingValues = paddingValues,
                        )
                    }
                )
            }
        )
    }
}
