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

@Composable
fun DebtorCreditorReportScreen(
    viewModel: DebtorCreditorReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // itemCount counts only loaded rows, so it is also zero while the first page is still loading;
    // both menu actions then show the empty-list warning.
    val report = viewModel.reportPaging.collectAsLazyPagingItems()

    val topFilters = viewModel.filters
    val displayType = viewModel.displayType

    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val showDatePickerDialog = remember { mutableStateOf(false) }
    // Kept across recreation, so returning to the screen does not overwrite filters the user has
    // since changed with the financial year range again.
    val initializedFinancialYearFilters = rememberSaveable { mutableStateOf(false) }
    // Saveable so a recreated screen still counts as already resumed and reloads on its next
    // resume instead of skipping one refresh.
    val shouldRefreshOnResume = rememberSaveable { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf<PageType>(PageType.A4_LANDSCAPE) }
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExportExcelLoading = rememberSaveable { mutableStateOf(false) }
    val windowSize = LocalWindowSize.current
    // Widths up to and including XL use the compact toolbar and list layout.
    val shouldUseCompactToolbar = windowSize.width.isLessThanOrEqualTo(WindowType.XL)
    val snackBar = LocalSnackBarHostState.current

    // Resolved during composition so the click handlers below can use the text without resolving
    // resources themselves.
    val printEmptyMessage = stringResource(TextKey.empty_list)
    val totalTxt = stringResource(TextKey.total)

    // Falls back to sorting by code when the stored order column is missing or unknown
    val currentSort = viewModel.filterConfigs[DebtorCreditorReportFilter.OrderColumn]?.value?.value
        ?.let { runCatching { DebtorCreditorReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: DebtorCreditorReportOrderColumn.CODE_ASC

    // Rebuilt on every recomposition; both entries check the same permission key, so access to
    // printing and to Excel export is granted or denied together.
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
                    snackBar.showWarningSnackbar(
                        printEmptyMessage,
                        duration = StackedSnackbarDuration.Short,
                    )
                } else {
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
                    snackBar.showWarningSnackbar(
                        printEmptyMessage,
                        duration = StackedSnackbarDuration.Short,
                    )
                } else {
                    viewModel.exportExcel()
                }
            },
        ),
    )

    // When the print state handler invokes this callback, the print sheet is closed.
    HandlePrintState(viewModel.printData.value, isPrintLoading, printType.value, pageType.value) {
        showPrintSheet.value = false
    }

    HandleExcelState(viewModel.exportExcelData.value, isExportExcelLoading)

    // Applies the financial year range to the filters only once per saved screen state
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        if (!initializedFinancialYearFilters.value) {
            // Kotlin copy takes these values by position, so reordering the filter type's
            // properties would silently move the dates and the two cleared values onto other
            // fields.
            viewModel.updateFilters(
                topFilters.value.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                )
            )
            // Set only after the update is requested; once true, later changes to the financial
            // year dates relaunch the effect but no longer touch the filters.
            initializedFinancialYearFilters.value = true
        }
    }

    // The first resume only arms the flag; later resumes reload the report
    OnResume {
        if (shouldRefreshOnResume.value) {
            // Reloads the report from the first page using the current filters.
            report.refresh()
        } else {
            shouldRefreshOnResume.value = true
        }
    }

    // Filters of type NONE get no input in the sheet; each entry must also implement Filter or the
    // cast throws when the sheet is built.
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

    PrintBottomSheet(
        showPrintSheet,
        DebtorCreditorReportColumn.entries.toMutableList(),
        preferencesFKeys.debtorCreditorReportPrintColumns,
        preferencesFKeys.debtorCreditorReportPrintPageType,
        "A4_LANDSCAPE",
        isPrintLoading = isPrintLoading.value,
    ) { type, selectedPageType, selectedFields ->
        printType.value = type
        // Stored before printing so HandlePrintState renders the result with the page type the
        // user picked.
        pageType.value = selectedPageType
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
                    topFilters = topFilters.value,
                    displayType = displayType.value,
                    isExcelLoading = isExportExcelLoading.value,
                    isPrintLoading = isPrintLoading.value,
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
