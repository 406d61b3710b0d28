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
import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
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
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportColumn
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun CapitalStatementScreen(
    viewModel: CapitalStatementReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    val report = viewModel.reportPaging.collectAsLazyPagingItems()

    val topFilters by viewModel.filters
    // Sheet, sort and menu visibility use plain remember, so they close on recreation. The loading
    // flags use rememberSaveable and survive it.
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    val initialized = rememberSaveable { mutableStateOf(false) }
    // This is saveable, so after recreation the restored true value makes the first resume refresh
    // immediately. Only a brand-new screen skips it.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // This initial page type must match the "A4_LANDSCAPE" default given to PrintBottomSheet, so a
    // print started before any selection uses the same page.
    val pageType = remember { mutableStateOf<PageType>(PageType.A4_LANDSCAPE) }
    // A non-null value marks which print type is in progress. The header and the print sheet both
    // show loading from it.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }

    val windowSize = LocalWindowSize.current
    val isCompactWidth = windowSize.width.isLessThanOrEqualTo(WindowType.XL)
    val mySnackBar = LocalSnackBarHostState.current
    // The text is resolved here during composition because the click handlers below run outside
    // composition.
    val emptyListExportWarning = stringResource(TextKey.empty_list)

    // The stored sort is an enum name string. valueOf throws on an unknown name, so runCatching
    // turns that, and a missing config, into DATE_ASC.
    val currentSort = viewModel.filterConfigs[CapitalStatementReportFilter.OrderColumn]
        ?.value
        ?.value
        ?.let { runCatching { CapitalStatementReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: CapitalStatementReportOrderColumn.DATE_ASC

    val mainPopupMenuItems = listOf(
        PopUpMenuItem(
            id = 1,
            key = PopUpItem.EXPORT_AND_PRINT,
            title = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconColor = MaterialTheme.colorScheme.onSurface,
            titleColor = MaterialTheme.colorScheme.onSurface,
            hasPermission = businessValue.accessProfile.hasPermission("reports.capital_statement"),
            onClick = {
                if (report.itemCount == 0) {
                    mySnackBar.showWarningSnackbar(emptyListExportWarning, duration = StackedSnackbarDuration.Short)
                } else showPrintSheet.value = true
            }
        ),
        PopUpMenuItem(
            id = 2,
            key = PopUpItem.EXPORT_TO_EXCEL,
            title = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconColor = MaterialTheme.colorScheme.onSurface,
            titleColor = MaterialTheme.colorScheme.onSurface,
            hasPermission = businessValue.accessProfile.hasPermission("reports.capital_statement"),
            onClick = {
                if (report.itemCount == 0) {
                    mySnackBar.showWarningSnackbar(emptyListExportWarning, duration = StackedSnackbarDuration.Short)
                } else viewModel.exportExcel()
            }
        )
    )

    HandlePrintState(
        viewModel.printData.value,
        isPrintLoading,
        printType.value,
        pageType.value
    ) {
        // This closes the print sheet and is passed to HandlePrintState as the sheet-closing
        // callback.
        showPrintSheet.value = false
    }

    // isExcelLoading is passed so HandleExcelState can drive the header's Excel loading indicator.
    HandleExcelState(viewModel.exportExcelData.value, isExcelLoading)

    // Resets the top filters to the current financial year on the first composition
    LaunchedEffect(
        businessValue.financialYearStartDate,
        businessValue.financialYearEndDate
    ) {
        // The guard makes the reset happen once. If the financial-year dates change later, the
        // effect re-runs but leaves the user's filters alone. Because the flag is saveable, a
        // recreated screen keeps its filters instead of resetting them.
        if (!initialized.value) {
            // The copy arguments are positional, so they fill the first four constructor
            // parameters in declaration order. Reordering those parameters silently changes which
            // fields get reset.
            val resetFilters = topFilters.copy(
                businessValue.financialYearStartDate,
                businessValue.financialYearEndDate,
                null,
                ""
            )
            viewModel.updateFilters(resetFilters)
            initialized.value = true
        }
    }

    // Skips the first resume and refreshes the report on every later one
    OnResume {
        // The first resume skips the refresh because the paging flow is already loading the
        // initial page.
        if (shouldRefreshOnNextResume.value) {
            report.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // --- BOTTOM SHEETS ---
    FilterBottomSheet(
        showFilterSheet,
        CapitalStatementReportFilter.entries
            .filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }
            .toMutableList(),
        viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap()
    ) { updated ->
        viewModel.updateFilterConfigs(updated)
    }

    PrintBottomSheet(
        showPrintSheet,
        CapitalStatementReportColumn.entries.toMutableList(),
        preferencesFKeys.capitalStatementReportPrintColumns,
        preferencesFKeys.capitalStatementReportPrintPageType,
        "A4_LANDSCAPE",
        isLoading = isPrintLoading.value
    ) { type, selectedPage, columns ->
        viewModel.saveSelectedColumn(columns.toMutableList())
        // Page type and print type are set before the print is requested, so HandlePrintState sees
        // the chosen values when printData arrives.
        viewModel.savePrintPageType(selectedPage)
        pageType.value = selectedPage
        printType.value = type
        viewModel.capitalStatementPrint()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            topBar = {
                SourceDetailScreenHeader(
                    title = stringResource(TextKey.capital_statement_list),
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    filters = topFilters,
                    onFilterChange = { viewModel.updateFilters(it) },
                    onFilterIconClick = { showFilterSheet.value = true },
                    showSort = showSort,
                    onSortChange = { viewModel.updateFilters(CapitalStatementReportFilter.OrderColumn, it) },
                    orderColumnOptions = CapitalStatementReportOrderColumn.entries.map {
                        // The value is the enum constant's name, which currentSort parses back
                        // with valueOf. Renaming a constant makes a previously stored sort fall
                        // back to DATE_ASC.
                        SortValueItem(
                            name = it.getString(),
                            value = it.name
                        )
                    },
                    selectedOrderColumn = currentSort,
                    onClickMenu = { showMenu.value = true },
                    onCompactFilterRowToggle = { showCompactFilters.value = !showCompactFilters.value },
                    showCompactFilters = showCompactFilters.value,
                    searchPlaceHolderTextKey = TextKey.search_all_fields,
                    colorSearchItem = MaterialTheme.colorScheme.secondaryContainer,
                    showExcelLoading = isExcelLoading.value,
                    showPrintLoading = isPrintLoading.value,
                    popUpItems = mainPopupMenuItems,
                    expandedMenu = showMenu.value,
                    dismissRequest = { showMenu.value = false }
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
            content = { paddingValues ->
                CapitalStatementReportList(
                    isCompactWidth = isCompactWidth,
                    report = report,
                    isExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    filters = topFilters,
                    onFilterChange = { viewModel.updateFilters(it) },
                    onFilterIconClick = { showFilterSheet.value = true },
                    showSort = showSort,
                    currentSort = currentSort,
                    onSortChange = { viewModel.updateFilters(CapitalStatementReportFilter.OrderColumn, it) },
                    onBalancePageClick = { id, name, allIds ->
                        browseNavController.navigateToAccountDetail(
                            id,
                            name,
                            allIds,
                            AccountNavigatorEnum.BALANCE_SHEET.name
                        )
                    },
                    onCapitalStatementPageClick = { id, name, allIds ->
                        browseNavController.navigateToAccountDetail(
                            id,
                            name,
                            allIds,
                            AccountNavigatorEnum.CAPITAL_STATEMENT.name
                        )
                    },
                    paddingValues = paddingValues
                )
            }
        )
    }
}
