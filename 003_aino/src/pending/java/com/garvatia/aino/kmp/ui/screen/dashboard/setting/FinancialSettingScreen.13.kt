package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import kotlinx.datetime.LocalDateTime

// Scaffold body of the financial settings: the tab row above a pager with one page per tab.
@Composable
private fun FinancialSettingContentPage(
    pagerState: PagerState,
    tabItems: List<String>,
    onTabSelected: (Int) -> Unit,
    gridColumns: Int,
    warehouseSystemItems: SnapshotStateList<WarehouseItem>,
    warehouseEvaluationItems: SnapshotStateList<WarehouseItem>,
    calendarItems: SnapshotStateList<CalendarItem>,
    selectedWarehouseSystem: WarehouseSystemType?,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod?,
    selectedCurrency: Currency?,
    selectedCalendar: CalendarType?,
    vatValue: String,
    onWarehouseSystemChange: (WarehouseSystemType) -> Unit,
    onWarehouseEvaluationChange: (WarehouseEvaluationMethod) -> Unit,
    onCalendarChange: (CalendarType) -> Unit,
    onVatChange: (String) -> Unit,
    onSaveFinancial: (WarehouseSystemType) -> Unit,
    vatRateLabel: String,
    requiredFieldMessage: String,
    vatRangeErrorMessage: String,
    startDateValue: LocalDateTime?,
    endDateValue: LocalDateTime?,
    financialYearTitleValue: String,
    onSaveFinancialYear: (WarehouseSystemType) -> Unit,
    onFinancialYearChange: (LocalDateTime?, LocalDateTime?, String) -> Unit,
    startDateLabel: String,
    endDateLabel: String,
    financialYearTitleLabel: String,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String,
    businessLogoBytes: MutableState<ByteArray?>,
    businessLogoUrl: MutableState<String?>,
    onBusinessLogoChange: (ByteArray, String) -> Unit,
    onBusinessLogoClear: () -> Unit,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String,
    businessId: Long,
    financialYearId: Long,
    preferences: Map<String, String>,
    onSavePreferences: (Map<String, String>) -> Unit,
    defaultContactId: MutableState<Long?>,
    defaultContactName: MutableState<String?>,
    accountItems: SnapshotStateList<DefaultContactAccountRowItem>,
    isUpdatingInvoiceDocuments: Boolean,
    isUpdatingContactCashFlowDocuments: Boolean,
    onUpdateInvoiceDocuments: () -> Unit,
    onUpdateContactCashFlowDocuments: () -> Unit,
    financialTabOnSave: MutableState<(() -> Unit)?>,
    financialYearTabOnSave: MutableState<(() -> Unit)?>,
    invoiceTabOnSave: MutableState<(() -> Unit)?>,
    defaultAccountsTabOnSave: MutableState<(() -> Unit)?>,
    paddingValues: PaddingValues,
) {
    // The scaffold's paddingValues go on the outer Column so both the tab row and the pager sit
    // inside the area the scaffold leaves free. The tab row comes first so it stays fixed while
    // the pager below it scrolls sideways.
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The highlighted tab is read from pagerState.currentPage, so it follows swipes without
        // extra state. A tap only passes its index to onTabSelected; nothing here moves the pager,
        // so that callback has to scroll pagerState or the highlight will not change. The row is
        // scrollable so long or many tab titles are not squeezed to fit the width.
        MyTab(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 10.dp),
            selectedTabIndex = pagerState.currentPage,
            tabs = tabItems,
            scrollable = true,
            onTabSelected = onTabSelected
        )
        // The pager takes all height left under the tab row through weight, which only works
        // because it sits in the Column. With beyondViewportPageCount set to 0, no page beside the
        // visible one is composed ahead of time, so a page is composed only while it is on screen
        // or being swiped into view, and it is disposed once it leaves. Every page gets the same
        // state holders and callbacks. Only the page index decides which tab's content
        // FinancialSettingPagerPage shows, so the order of tabItems must match the page numbering
        // it expects.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            beyondViewportPageCount = 0,
        ) { page ->
            FinancialSettingPagerPage(
                gridColumns = gridColumns,
                warehouseSystemItems = warehouseSystemItems,
                warehouseEvaluationItems = warehouseEvaluationItems,
                calendarItems = calendarItems,
                selectedWarehouseSystem = selectedWarehouseSystem,
                selectedWarehouseEvaluation = selectedWarehouseEvaluation,
                selectedCurrency = selectedCurrency,
                selectedCalendar = selectedCalendar,
                vatValue = vatValue,
                onWarehouseSystemChange = onWarehouseSystemChange,
                onWarehouseEvaluationChange = onWarehouseEvaluationChange,
                onCalendarChange = onCalendarChange,
                onVatChange = onVatChange,
                onSaveFinancial = onSaveFinancial,
                vatRateLabel = vatRateLabel,
                requiredFieldMessage = requiredFieldMessage,
                vatRangeErrorMessage = vatRangeErrorMessage,
                startDateValue = startDateValue,
                endDateValue = endDateValue,
                financialYearTitleValue = financialYearTitleValue,
                onSaveFinancialYear = onSaveFinancialYear,
                onFinancialYearChange = onFinancialYearChange,
                startDateLabel = startDateLabel,
                endDateLabel = endDateLabel,
                financialYearTitleLabel = financialYearTitleLabel,
                startDateRequiredMessage = startDateRequiredMessage,
                endDateRequiredMessage = endDateRequiredMessage,
                financialYearTitleRequiredMessage = financialYearTitleRequiredMessage,
                startDateBeforeEndMessage = startDateBeforeEndMessage,
                businessLogoBytes = businessLogoBytes,
                businessLogoUrl = businessLogoUrl,
                onBusinessLogoChange = onBusinessLogoChange,
                onBusinessLogoClear = onBusinessLogoClear,
                snackBarHostState = snackBarHostState,
                imageSelectionErrorMessage = imageSelectionErrorMessage,
                businessId = businessId,
                financialYearId = financialYearId,
                preferences = preferences,
                onSavePreferences = onSavePreferences,
                defaultContactId = defaultContactId,
                defaultContactName = defaultContactName,
                accountItems = accountItems,
                isUpdatingInvoiceDocuments = isUpdatingInvoiceDocuments,
                isUpdatingContactCashFlowDocuments = isUpdatingContactCashFlowDocuments,
                onUpdateInvoiceDocuments = onUpdateInvoiceDocuments,
                onUpdateContactCashFlowDocuments = onUpdateContactCashFlowDocuments,
                financialTabOnSave = financialTabOnSave,
                financialYearTabOnSave = financialYearTabOnSave,
                invoiceTabOnSave = invoiceTabOnSave,
                defaultAccountsTabOnSave = defaultAccountsTabOnSave,
                page = page,
            )
        }
    }
}

// Callback of FinancialInfoTab that ignores every argument.
private val financialInfoTabNoOpCallback: (Long, String, String, Any?, Boolean) -> Unit =
    { _, _, _, _, _ -> }
