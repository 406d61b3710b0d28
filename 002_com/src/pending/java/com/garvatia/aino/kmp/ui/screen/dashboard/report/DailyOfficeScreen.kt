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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.JournalReportOrderColumn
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
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.JournalReportColumn
import com.garvatia.aino.kmp.ui.model.columns.JournalReportFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun DailyOfficeScreen(
    viewModel: JournalReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    val reportPaging = viewModel.reportPaging.collectAsLazyPagingItems()

    val topFilters by viewModel.filters

    var showFilterSheet = remember { mutableStateOf(false) }
    var showPrintSheet = remember { mutableStateOf(false) }
    var showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }

    // Kept in saved state so the financial-year defaults are applied only once, not again when the
    // screen is recreated.
    var initialized by rememberSaveable { mutableStateOf(false) }
    // Saved across recreation so a rotation does not re-arm the flag and skip the next refresh.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }

    var printType = remember { mutableStateOf<PrintType?>(null) }
    // Must stay in step with the defaultPageType string given to PrintBottomSheet.
    var pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }

    // Holds the PrintType being produced rather than a Boolean, because HandlePrintState takes it
    // as the loading state. Any non-null value counts as loading for the sheet and the top bar.
    var isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    var isExcelLoading = rememberSaveable { mutableStateOf(false) }

    val windowSizeClass = LocalWindowSize.current
    // Every width class up to and including XL uses the compact layout.
    val isCompactWidth = windowSizeClass.width.isLessThanOrEqualTo(WindowType.XL)

    val mySnackBar = LocalSnackBarHostState.current
    val emptyListExportWarningText = stringResource(TextKey.empty_list)

    // The unchecked cast assumes the OrderColumn entry holds a String value. A missing entry, a
    // null value or a key that matches no JournalReportOrderColumn name all fall back to DATE_ASC.
    // In the last case valueOf throws, and runCatching turns that into null.
    val orderColumnFilter = viewModel
        .filterConfigs[JournalReportFilter.OrderColumn] as FilterMutableItem<String>?
    val currentSort = orderColumnFilter?.value?.value
        ?.let { key -> runCatching { JournalReportOrderColumn.valueOf(key) }.getOrNull() }
        ?: JournalReportOrderColumn.DATE_ASC

    val iconColor = MaterialTheme.colorScheme.onSurface

    // This single permission gates both export menu items.
    val hasAccess =
        businessValue.accessProfile.hasPermission("reports.journal")

    val exportAndPrint = stringResource(TextKey.export_and_print)
    val exportToExcel = stringResource(TextKey.export_to_excel)

    // Reads itemCount at click time. With no loaded rows it shows a short warning instead of
    // opening the print sheet. showPrintSheet is not a key because the remembered State object
    // itself never changes.
    val onExportAndPrintClicked = remember(reportPaging, mySnackBar, emptyListExportWarningText) {
        {
            if (reportPaging.itemCount == 0)
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarningText,
                    duration = StackedSnackbarDuration.Short
                )
            else
                showPrintSheet.value = true
        }
    }

    // Same empty-list rule as printing. No Excel export starts while the paged list has zero
    // items.
    val onExportExcelClicked = remember(
        reportPaging,
        mySnackBar,
        emptyListExportWarningText,
        viewModel
    ) {
        {
            if (reportPaging.itemCount == 0)
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarningText,
                    duration = StackedSnackbarDuration.Short
                )
            else
                viewModel.exportExcel()
        }
    }

    // Rebuilt on each recomposition. The ids 1 and 2 set the order and identity of the menu
    // entries.
    val menuItems = listOf(
        PopUpMenuItem(
            id = 1,
            type = PopUpItem.EXPORT_AND_PRINT,
            title = exportAndPrint,
            icon = PhosphorIcons.Regular.Printer,
            tint = iconColor,
            textColor = iconColor,
            hasAccess = hasAccess,
            onClick = onExportAndPrintClicked
        ),
        PopUpMenuItem(
            id = 2,
            type = PopUpItem.EXPORT_TO_EXCEL,
            title = exportToExcel,
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            tint = iconColor,
            textColor = iconColor,
            hasAccess = hasAccess,
            onClick = onExportExcelClicked
        )
    )

    val printState = viewModel.printData.value

    HandlePrintState(
        state = printState,
        isLoading = isPrintLoading,
        type = printType.value,
        pageType = pageType.value,
        onHideSheet = { showPrintSheet.value = false }
    )

    HandleExcelState(
        state = viewModel.exportExcelData.value,
        isLoading = isExcelLoading
    )

    // The effect reruns when either financial-year date changes, but the initialized guard makes
    // those reruns do nothing. A later change of year does not reset the filters the user has set.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        if (!initialized) {
            // Seeds the filters with the financial-year start and end dates, clears the third
            // field to null and the fourth to "". The clear-filters actions below pass the same
            // values, so clearing returns to this starting state.
            viewModel.updateFilters(
                topFilters
                    .copy(
                        businessValue.financialYearStartDate,
                        businessValue.financialYearEndDate,
                        null,
                        ""
                    )
            )
            initialized = true
        }
    }

    // The first resume only arms the flag; later resumes reload the report.
    OnResume {
        if (shouldRefreshOnNextResume.value) {
            reportPaging.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // Entries whose filterType is NONE are left out of the filter sheet. They can still appear in
    // filterConfigs.
    val filters =
        JournalReportFilter.entries
            .filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }
            .toMutableList()

    // Re-keys the configs to the Filter type the sheet expects. The values are passed unchanged.
    val filterDefs = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap()

    FilterBottomSheet(
        show = showFilterSheet,
        filters = filters,
        initialValues = filterDefs,
        onApply = { updated -> viewModel.updateFilterConfigs(updated) }
    )

    val printColumns = JournalReportColumn.entries.toMutableList()

    // onConfirm sets printType and pageType before printReport is called. That way
    // HandlePrintState already has the chosen type and page size when the print result arrives.
    PrintBottomSheet(
        show = showPrintSheet,
        allColumns = printColumns,
        columnsKey = preferencesFKeys.journalReportPrintColumns,
        pageTypeKey = preferencesFKeys.journalReportPrintPageType,
        defaultPageType = "A4_LANDSCAPE",
        isLoading = isPrintLoading.value,
        onConfirm = { type, selectedPageType, columns ->
            printType.value = type
            pageType.value = selectedPageType
            viewModel.printReport(selectedPageType, columns)
        }
    )

    // UI
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            topBar = {
                JournalReportTopBar(
                    isCompactWidth = isCompactWidth,
                    onOpenFilter = { showFilterSheet.value = true },
                    onOpenSort = { showSort.value = true },
                    currentSort = currentSort,
                    onClearFilters = {
                        viewModel.updateFilters(
                            topFilters.copy(
                                businessValue.financialYearStartDate,
                                businessValue.financialYearEndDate,
                                null,
                                ""
                            )
                        )
                    },
                    showFilter = showCompactFilters,
                    datePickerExpanded = datePickerExpanded,
                    filters = topFilters,
                    isExcelLoading = isExcelLoading.value,
                    isPrintLoading = isPrintLoading.value,
                    menuItems = menuItems,
                    showMenu = showMenu,
                    browseNavController = browseNavController
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            JournalReportContent(
                isCompactWidth = isCompactWidth,
                reportPaging = reportPaging,
                datePickerExpanded = datePickerExpanded,
                onOpenFilter = { showFilterSheet.value = true },
                onOpenSortFilter = { showSort.value = true },
                currentSort = currentSort,
                onClearFilters = {
                    viewModel.updateFilters(
                        topFilters.copy(
                            businessValue.financialYearStartDate,
                            businessValue.financialYearEndDate,
                            null,
                            ""
                        )
                    )
                },
                filters = topFilters,
                browseNavController = browseNavController,
                innerPadding = paddingValues
            )
        }
    }
}
