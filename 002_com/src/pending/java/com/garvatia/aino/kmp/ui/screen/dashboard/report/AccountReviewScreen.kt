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
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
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
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewFilter
import com.garvatia.aino.kmp.ui.model.columns.accountReviewPrintColumns
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AccountReviewScreen(
    viewModel: AccountReviewViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    val reportItems = viewModel.reportPaging.collectAsLazyPagingItems()
    val filters by viewModel.filters
    val breadcrumbs by viewModel.breadcrumbs
    val snackBar = LocalSnackBarHostState.current
    val windowSize = LocalWindowSize.current
    // Compact means a window width of XL or less; this one flag drives both isMobile and isTablet
    // below.
    val isCompactFilters = windowSize.width.isLessThanOrEqualTo(WindowType.XL)

    val showFilter = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    // Keyed on isCompactFilters, so the mobile filter panel starts closed again whenever the
    // layout switches between compact and wide.
    val showMobileFilters = remember(isCompactFilters) { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val showDatePicker = remember { mutableStateOf(false) }
    // Saveable so the flag survives recreation; with plain remember, a rotation would reapply the
    // financial year and overwrite a date range the user picked.
    val isDateSetupDone = rememberSaveable { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Print type currently being generated, null when no print is running
    val isLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    // Saveable so the export spinner state survives recreation, like the print loading state
    // above.
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    val emptyListMessage = stringResource(TextKey.empty_list)

    // A stored sort name that is missing or no longer matches an AccountReviewOrderColumn entry
    // makes valueOf throw; runCatching turns that into null so the sort falls back to ACCOUNT_ASC.
    val currentSort = viewModel.filterConfigs[AccountReviewFilter.OrderColumn]?.value?.value
        ?.let { runCatching { AccountReviewOrderColumn.valueOf(it) }.getOrNull() }
        ?: AccountReviewOrderColumn.ACCOUNT_ASC

    // Apply the financial year as the initial date range only once
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // The effect re-runs when the year dates change, but once the flag is set those new dates
        // are not applied.
        if (!isDateSetupDone.value) {
            viewModel.updateFilters(
                SourceDetailFilterState(
                    startDate = businessValue.financialYearStartDate,
                    endDate = businessValue.financialYearEndDate
                )
            )
            // Set only after updateFilters has been called, so an effect cancelled before this
            // point retries on the next run.
            isDateSetupDone.value = true
        }
    }

    OnResume {
        // Reloads the paged report every time the screen resumes, not only on first display.
        reportItems.refresh()
    }

    // Closes the mobile filter panel when the window grows past XL, where it is not used.
    LaunchedEffect(isCompactFilters) {
        if (!isCompactFilters) {
            showMobileFilters.value = false
        }
    }

    val printData = viewModel.printData.value
    // The lambda hides the print sheet; HandlePrintState decides when to call it.
    HandlePrintState(printData, isLoading, printType.value, pageType.value) { showPrintSheet.value = false }
    HandleExcelState(viewModel.exportExcelData.value, isExcelLoading)

    // Entries with filter type NONE are left out of the sheet; the config map is copied into a new
    // map keyed by Filter.
    FilterBottomSheet(
        isSheetFilterShow = showFilter,
        filterType = AccountReviewFilter.entries
            .filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }
            .toMutableList(),
        filterConfigs = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap(),
        updateFilter = { viewModel.updateFilterConfigs(it) },
    )

    // The remembered page type string matches the A4_LANDSCAPE default held in pageType.
    PrintBottomSheet(
        isPrintSheet = showPrintSheet,
        printColumn = accountReviewPrintColumns().toMutableList(),
        printColumnOrder = preferencesFKeys.accountReviewPrintColumns,
        printPageType = preferencesFKeys.accountReviewPrintPageType,
        pageTypeRemembered = "A4_LANDSCAPE",
        showMargin = true,
        selectedPrintType = isLoading.value,
        onSelectPrint = { type, selectedPageType, columns ->
            printType.value = type
            pageType.value = selectedPageType
            viewModel.printAccountReview(columns)
        }
    )

    // Both actions need the same permission and refuse to run while itemCount is 0, which also
    // holds before the first page has loaded.
    val popupItems = listOf(
        PopUpMenuItem(
            1,
            PopUpItem.EXPORT_AND_PRINT,
            stringResource(TextKey.export_and_print),
            PhosphorIcons.Regular.Printer,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            hasPermission = businessValue.accessProfile.hasPermission("reports.account_explorer"),
            onClick = {
                if (reportItems.itemCount != 0) showPrintSheet.value = true
                else snackBar.showWarningSnackbar(emptyListMessage)
            }
        ),
        PopUpMenuItem(
            2,
            PopUpItem.EXPORT_TO_EXCEL,
            stringResource(TextKey.export_to_excel),
            PhosphorIcons.Regular.MicrosoftExcelLogo,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            hasPermission = businessValue.accessProfile.hasPermission("reports.account_explorer"),
            onClick = {
                if (reportItems.itemCount != 0) viewModel.exportExcel()
                else snackBar.showWarningSnackbar(emptyListMessage)
            }
        )
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Scaffold(
            topBar = {
                AccountReviewTopAppBar(
                    navController = browseNavController,
                    isMobile = isCompactFilters,
                    showMenu = showMenu,
                    popupItems = popupItems,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = isLoading,
                    showMobileFilters = showMobileFilters,
                    showDatePicker = showDatePicker,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilter = showFilter,
                    showSort = showSort,
                    currentSort = currentSort,
                    filters = filters,
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
            content = {
                AccountReviewRow(
                    isTablet = isCompactFilters,
                    viewModel = viewModel,
                    reportItems = reportItems,
                    navController = browseNavController,
                    filters = filters,
                    breadcrumbs = breadcrumbs,
                    showDatePicker = showDatePicker,
                    businessValue = businessValue,
                    showFilter = showFilter,
                    showSort = showSort,
                    currentSort = currentSort,
                    paddingValues = it
                )
            }
        )
    }
}
