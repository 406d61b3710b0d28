package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.garvatia.aino.kmp.extentions.HandlePagingError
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
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.navigation.NavHostController

@Composable
fun DetailAccountReviewScreen(
    viewModel: DetailAccountReviewViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    val accountList = viewModel.accountDataPaging.collectAsLazyPagingItems()
    val topFilters = viewModel.filters
    val selection = viewModel.selection
    // Any window width up to and including XL counts as compact.
    val isCompactWidth = LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showCompactAccounts = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // Saveable so the one-time date setup below survives recreation and is not rerun over the
    // user's own range.
    val initialized = rememberSaveable { mutableStateOf(false) }
    // Remembers the type and page chosen in the print sheet so HandlePrintState can use them once
    // the viewModel's print data arrives.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // Must match pageTypeDefaultValue passed to PrintBottomSheet, or the sheet and the print
    // handler start from different page types.
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Holds the print type currently being produced, or null when no print is running; saveable so
    // the loading state survives recreation.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    val snackBar = LocalSnackBarHostState.current
    val totalLabel = stringResource(TextKey.total)
    // Falls back to date order when the stored sort column is missing or unknown.
    val currentSort = viewModel.filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value
        ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: LedgerReportOrderColumn.DATE_ASC
    val currentSelection = selection.value
    // Order matters: a missing detailId is reported before a missing accountId, and the generic
    // empty-list text shows only when both are set.
    val emptySelectionMessage = when {
        currentSelection.detailId == null -> stringResource(TextKey.select_the_subsidiary_account)
        currentSelection.accountId == null -> stringResource(TextKey.select_an_account)
        else -> stringResource(TextKey.empty_list)
    }

    accountList.HandlePagingError()

    val popupMenuItems = listOf(
        PopUpMenuItem(
            id = 1,
            value = PopUpItem.EXPORT_AND_PRINT,
            label = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            primaryColor = MaterialTheme.colorScheme.onSurface,
            secondaryColor = MaterialTheme.colorScheme.onSurface,
            visibility = businessValue.accessProfile.hasPermission("reports.detail_account_explorer"),
            onClick = {
                if (report.itemCount == 0) {
                    // An empty report has nothing to print, so the same hint as the empty list
                    // explains what is missing instead of opening the sheet.
                    snackBar.showWarningSnackbar(
                        message = emptySelectionMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showPrintSheet.value = true
                }
            }
        ),
        PopUpMenuItem(
            id = 2,
            value = PopUpItem.EXPORT_TO_EXCEL,
            label = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            primaryColor = MaterialTheme.colorScheme.onSurface,
            secondaryColor = MaterialTheme.colorScheme.onSurface,
            visibility = businessValue.accessProfile.hasPermission("reports.detail_account_explorer"),
            onClick = {
                if (report.itemCount == 0) {
                    // Same empty-report guard as printing; the export is started only when at
                    // least one row is loaded.
                    snackBar.showWarningSnackbar(
                        message = emptySelectionMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    viewModel.exportExcel()
                }
            }
        )
    )

    // Called on every recomposition with the latest print state; the trailing lambda hides the
    // print sheet.
    viewModel.printData.value.HandlePrintState(
        isPrintLoading,
        printType.value,
        pageType.value
    ) { showPrintSheet.value = false }
    // Drives isExcelLoading from the viewModel's export state, which the top bar reads.
    viewModel.exportExcelData.value.HandleExcelState(isExcelLoading)

    // Applies the financial year as the initial date range only once.
    LaunchedEffect(
        businessValue.financialYearStartDate,
        businessValue.financialYearEndDate
    ) {
        // The effect restarts whenever the financial-year dates change, but this guard means they
        // are applied only on the first run, never after.
        if (!initialized.value) {
            // Positional copy: the first two arguments take the financial-year start and end, and
            // the next two are reset to null and an empty string.
            viewModel.updateFilters(
                topFilters.value.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    ""
                )
            )
            initialized.value = true
        }
    }

    // Both paging sources are refreshed each time the screen resumes, so data changed elsewhere
    // appears on return.
    OnResume(action = {
        accountList.refresh()
        report.refresh()
    })

    // Filters of type NONE are left out of the sheet; keys are widened to Filter for the sheet and
    // narrowed back when results come in, and any other Filter type is ignored.
    FilterBottomSheet(
        show = showFilterSheet,
        enums = LedgerReportFilter.entries.filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }
            .toMutableList(),
        filterConfig = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap(),
        onUpdatedFilters = { updated ->
            updated.forEach { (filter, config) ->
                when (filter) {
                    is LedgerReportFilter -> viewModel.updateFilter(filter, config)
                }
            }
        }
    )

    // The chosen columns and page type are read from and kept in preferencesFKeys, so they carry
    // over between prints.
    PrintBottomSheet(
        show = showPrintSheet,
        printColumns = LedgerReportColumn.entries.toMutableList(),
        selectedPrintColumns = preferencesFKeys.ledgerReportPrintColumns,
        pageType = preferencesFKeys.ledgerReportPrintPageType,
        pageTypeDefaultValue = "A4_LANDSCAPE",
        isLoading = isPrintLoading.value,
        onClick = { type, selectedPageType, _ ->
            printType.value = type
            pageType.value = selectedPageType
            viewModel.pdf(
                onlyDate = false,
                type = type,
                pageType = selectedPageType
            )
        }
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
            modifier = Modifier.fillMaxSize(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                DetailAccountReviewTopBar(
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showCompactAccounts = showCompactAccounts,
                    accountList = accountList,
                    viewModel = viewModel,
                    selection = selection,
                    showCompactFilters = showCompactFilters,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    topFilters = topFilters,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = isPrintLoading,
                    popupMenuItems = popupMenuItems,
                    showMenu = showMenu
                )
            },
            content = { paddingValues ->
                DetailAccountReviewContent(
                    isCompactWidth = isCompactWidth,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    topFilters = topFilters,
                    selection = selection,
                    accountList = accountList,
                    report = report,
                    browseNavController = browseNavController,
                    totalLabel = totalLabel,
                    paddingValues = paddingValues
                )
            }
        )
    }
}
