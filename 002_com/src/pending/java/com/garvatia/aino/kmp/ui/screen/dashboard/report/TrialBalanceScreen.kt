package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.AccountReportPrintColumn
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceFilter
import com.garvatia.aino.kmp.ui.model.columns.trialBalanceColumns
import com.garvatia.aino.kmp.ui.model.columns.trialBalanceExcludedPrintColumnIds
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Trial balance report screen: keeps the local UI state, wires the filter and
// print sheets, and lays out the scaffold with the print and Excel export actions.
@Composable
fun TrialBalanceScreen(
    viewModel: TrialBalanceViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // Reading these state delegates here makes the screen recompose whenever filters, selection or
    // the expanded and collapsed sets change.
    val reportItems = viewModel.reportPaging.collectAsLazyPagingItems()
    val topFilters by viewModel.filters
    val selection by viewModel.selection
    val expandedAccountIds by viewModel.expandedAccountIds
    val collapsedAccountIds by viewModel.collapsedAccountIds

    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSheetOrderBy = remember { mutableStateOf(false) }
    val showMoreFilterSheetMenu = remember { mutableStateOf(false) }
    val expandedMoreFilterMenu = remember { mutableStateOf(false) }
    val showDatePickerSheet = remember { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Loading flags use rememberSaveable so they survive recreation. The sheet flags use remember,
    // so sheets start closed again after recreation.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }

    val snackBarHostState = LocalSnackBarHostState.current
    val windowSize = LocalWindowSize.current
    // Widths up to and including XL use the compact layout.
    val isCompactWidth = windowSize.width.isLessThanOrEqualTo(WindowType.XL)
    val emptyListWarning = stringResource(TextKey.empty_list)
    // The visible table columns depend on the selected column count. They are rebuilt when the
    // selection changes.
    val activeColumns = trialBalanceColumns(selection.columnCount)

    // Falls back to ascending account order when the stored value is missing or unknown.
    val currentOrderByColumn = viewModel.filterConfigs[TrialBalanceFilter.OrderColumn]?.value?.value
        ?.let { raw ->
            runCatching { enumValueOf<TrialBalanceOrderColumn>(raw) }.getOrNull()
        } ?: TrialBalanceOrderColumn.ACCOUNT_ASC

    val firstDate = businessValue.financialYearStartDate
    val lastDate = businessValue.financialYearEndDate

    // Keyed on both dates, so the range is set again whenever the financial year boundaries
    // change.
    LaunchedEffect(firstDate, lastDate) {
        viewModel.initializeDateRange(
            firstDate = businessValue.financialYearStartDate,
            lastDate = businessValue.financialYearEndDate
        )
    }

    // Reloads the paged report on every resume, so rows reflect changes made on other screens.
    OnResume {
        reportItems.refresh()
    }

    // Closes the print sheet through the callback once print handling finishes.
    HandlePrintState(viewModel.printData.value, isPrintLoading, printType.value, pageType.value) {
        showPrintSheet.value = false
    }
    HandleExcelState(viewModel.exportExcelData.value, isExcelLoading)

    // Filters change with the column count, so stored values are cut down to those filters before
    // the sheet opens.
    val currentFilterList = activeTrialBalanceFilters(selection.columnCount)
    // The order column is handed over even though it is not in the filter list, so a saved sort
    // survives changes made in the sheet.
    FilterBottomSheet(
        showBottomSheet = showFilterSheet,
        filterList = currentFilterList.map { it as Filter }.toMutableList(),
        filterValues = viewModel.filterConfigs
            .filterKeys { it in currentFilterList || it == TrialBalanceFilter.OrderColumn }
            .mapKeys { (filter, _) -> filter as Filter }
            .toMutableMap(),
        onFilterChanged = { updatedValues ->
            applyFilterChanges(viewModel, updatedValues)
        },
    )

    // Every print column is offered. Those that do not fit the current column count are excluded
    // below.
    val printColumns = AccountReportPrintColumn.entries.toMutableList()
    val printFilterValues = preferencesFKeys.trialBalancePrintColumns
    // Page type and column choices are read from preferences, so the sheet reopens with the last
    // saved choices.
    val printPageType = preferencesFKeys.trialBalancePrintPageType
    PrintBottomSheet(
        showPrintSheet,
        printColumns,
        printFilterValues,
        printPageType,
        "A4_LANDSCAPE",
        trialBalanceExcludedPrintColumnIds(selection.columnCount),
        true,
        isPrintLoading.value,
    ) { selectedPrintType, selectedPageType, selectedColumns ->
        printType.value = selectedPrintType
        pageType.value = selectedPageType
        // Print type and page type are stored before the request so HandlePrintState has them when
        // the print data arrives.
        viewModel.print(
            selectedColumns,
            currentExpandedIds(
                items = reportItems.itemSnapshotList.items,
                selection = selection,
                expandedAccountIds = expandedAccountIds,
                collapsedAccountIds = collapsedAccountIds
            )
        )
    }

    // Both actions use the same "reports.trial_balance" permission check for hasExpertPlan.
    val menuItems = listOf(
        PopUpMenuItem(
            id = 1,
            key = PopUpItem.EXPORT_AND_PRINT,
            title = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconColor = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            hasExpertPlan = businessValue.accessProfile.hasPermission("reports.trial_balance"),
            data = {
                if (reportItems.itemCount == 0) {
                    // With no rows there is nothing to print, so a warning is shown and the sheet
                    // stays closed.
                    snackBarHostState.showWarningSnackbar(emptyListWarning)
                } else {
                    showPrintSheet.value = true
                }
            }
        ),
        PopUpMenuItem(
            id = 2,
            key = PopUpItem.EXPORT_TO_EXCEL,
            title = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconColor = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            hasExpertPlan = businessValue.accessProfile.hasPermission("reports.trial_balance"),
            data = {
                if (reportItems.itemCount == 0) {
                    // Same empty guard as printing: no export request is made when no rows are
                    // present.
                    snackBarHostState.showWarningSnackbar(emptyListWarning)
                } else {
                    // The export receives the same expanded ids as printing, so both outputs
                    // match.
                    viewModel.exportExcel(
                        currentExpandedIds(
                            items = reportItems.itemSnapshotList.items,
                            selection = selection,
                            expandedAccountIds = expandedAccountIds,
                            collapsedAccountIds = collapsedAccountIds
                        )
                    )
                }
            }
        )
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Scaffold(
            topBar = {
                TrialBalanceScreenTopBar(
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showMoreFilterSheetMenu = showMoreFilterSheetMenu,
                    showDatePickerSheet = showDatePickerSheet,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSheetOrderBy = showSheetOrderBy,
                    currentOrderByColumn = currentOrderByColumn,
                    filterConfigs = topFilters,
                    selection = selection,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = isPrintLoading,
                    menuItems = menuItems,
                    expandedMoreFilterMenu = expandedMoreFilterMenu
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            TrialBalanceScreenBody(
                isCompactWidth = isCompactWidth,
                reportItems = reportItems,
                activeColumns = activeColumns,
                viewModel = viewModel,
                browseNavController = browseNavController,
                filterConfigs = topFilters,
                showDatePickerSheet = showDatePickerSheet,
                businessValue = businessValue,
                showFilterSheet = showFilterSheet,
                showSheetOrderBy = showSheetOrderBy,
                currentOrderByColumn = currentOrderByColumn,
                selection = selection,
                expandedAccountIds = expandedAccountIds,
                collapsedAccountIds = collapsedAccountIds,
                paddingValues = paddingValues
            )
        }
    }

}
