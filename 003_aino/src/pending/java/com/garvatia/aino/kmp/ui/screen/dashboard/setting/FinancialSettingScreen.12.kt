package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import kotlinx.datetime.LocalDateTime

// Renders one page of the financial settings pager and picks the matching settings tab for that page.
// Each tab hands its save action back through the matching *TabOnSave state.
@Composable
private fun PagerScope.FinancialSettingPage(
    page: Int,
    gridColumns: Int,
    warehouseSystemItems: SnapshotStateList<WarehouseSystemType>,
    warehouseEvaluationItems: SnapshotStateList<WarehouseEvaluationMethod>,
    calendarItems: SnapshotStateList<CalendarType>,
    selectedWarehouseSystem: WarehouseSystemType,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod,
    selectedCalendar: CalendarType,
    selectedCurrency: Currency,
    vatValue: String,
    onWarehouseSystemChange: (WarehouseSystemType) -> Unit,
    onWarehouseEvaluationChange: (WarehouseEvaluationMethod) -> Unit,
    onCalendarChange: (CalendarType) -> Unit,
    onVatChange: (String) -> Unit,
    onSaveFinancial: (FinancialSettingData) -> Unit,
    vatRateLabelText: String,
    vatRequiredMessage: String,
    vatRangeMessage: String,
    startDateValue: LocalDateTime?,
    endDateValue: LocalDateTime?,
    financialYearTitle: String,
    onSaveFinancialYear: (FinancialYearData) -> Unit,
    onFinancialYearChange: (
        startDateValue: LocalDateTime?,
        endDateValue: LocalDateTime?,
        title: String,
    ) -> Unit,
    startDateLabel: String,
    endDateLabel: String,
    titleLabel: String,
    startDateRequiredError: String,
    endDateRequiredError: String,
    titleRequiredError: String,
    startEndDateError: String,
    businessLogoBytes: MutableState<ByteArray?>,
    businessLogoUrl: MutableState<String>,
    onBusinessLogoChange: (bytes: ByteArray?, url: String) -> Unit,
    onBusinessLogoClear: () -> Unit,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessageText: String,
    businessId: Long,
    financialYearId: Long,
    preferences: Map<String, Long>,
    onSavePreferences: (Map<String, Long>) -> Unit,
    defaultContactId: MutableState<Long?>,
    defaultContactName: MutableState<String?>,
    accountItems: SnapshotStateList<Account>,
    isUpdatingInvoiceDocuments: Boolean,
    isUpdatingContactCashFlowDocuments: Boolean,
    onUpdateInvoiceDocuments: () -> Unit,
    onUpdateContactCashFlowDocuments: () -> Unit,
    financialTabOnSave: MutableState<(() -> Unit)?>,
    financialYearTabOnSave: MutableState<(() -> Unit)?>,
    invoiceTabOnSave: MutableState<(() -> Unit)?>,
    defaultAccountsTabOnSave: MutableState<(() -> Unit)?>,
) {
    // Page numbers are fixed positions, so reordering tabs means renumbering these branches. Any
    // index other than 0 to 5, including a negative one, falls through to ProductPriceSettingTab.
    when (page) {
        // The tab hands its save action to financialTabOnSave so code outside this page can
        // trigger it. Only pages 0, 1, 3 and 4 register a save action here. The logo, data update
        // and price tabs never set one.
        0 -> FinancialInfoTab(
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
            onSaveTriggerChange = { financialTabOnSave.value = it },
            vatRateLabelText = vatRateLabelText,
            vatRequiredMessage = vatRequiredMessage,
            vatRangeMessage = vatRangeMessage,
        )

        // Keying on selectedCalendar throws away this tab's remembered state whenever the calendar
        // changes. The tab is then rebuilt from startDateValue and endDateValue under the new
        // calendar, so dates entered under the old calendar are not carried over.
        1 -> key(selectedCalendar) {
            FinancialYearInfoTab(
                gridColumns = gridColumns,
                startDateValue = startDateValue,
                endDateValue = endDateValue,
                financialYearTitle = financialYearTitle,
                onSaveFinancialYear = onSaveFinancialYear,
                calendarValue = selectedCalendar,
                onSaveTriggerChange = { financialYearTabOnSave.value = it },
                onFinancialYearChange = onFinancialYearChange,
                startDateLabel = startDateLabel,
                endDateLabel = endDateLabel,
                titleLabel = titleLabel,
                startDateRequiredError = startDateRequiredError,
                endDateRequiredError = endDateRequiredError,
                titleRequiredError = titleRequiredError,
                startEndDateError = startEndDateError,
            )
        }

        // The logo URL is passed as its current value, so this page recomposes when it changes.
        // The bytes are passed as the MutableState itself, which lets the tab read and write them
        // directly.
        2 -> BusinessLogoTab(
            businessLogoBytes = businessLogoBytes,
            businessLogoUrl = businessLogoUrl.value,
            onBusinessLogoChange = onBusinessLogoChange,
            onBusinessLogoClear = onBusinessLogoClear,
            snackBarHostState = snackBarHostState,
            imageSelectionErrorMessage = imageSelectionErrorMessageText,
            businessId = businessId,
            financialYearId = financialYearId,
        )
        // InvoiceTab and DefaultAccountsTab read the same preferences map and save through the
        // same onSavePreferences. Each one registers its own save trigger.
        3 -> {
            InvoiceTab(
                gridColumns = gridColumns,
                preferences = preferences,
                onSaveTriggerChange = { invoiceTabOnSave.value = it },
                onSavePreferences = onSavePreferences,
                defaultContactId = defaultContactId,
                defaultContactName = defaultContactName,
            )
        }

        4 -> DefaultAccountsTab(
            gridColumns = gridColumns,
            preferences = preferences,
            onSaveTriggerChange = { defaultAccountsTabOnSave.value = it },
            onSavePreferences = onSavePreferences,
            accountItems = accountItems,
        )

        // No save trigger is registered for this tab. Its work runs through the two update
        // callbacks, and the isUpdating flags report progress.
        5 -> DataUpdateTab(
            gridColumns = gridColumns,
            isUpdatingInvoiceDocuments = isUpdatingInvoiceDocuments,
            isUpdatingContactCashFlowDocuments = isUpdatingContactCashFlowDocuments,
            onUpdateInvoiceDocuments = onUpdateInvoiceDocuments,
            onUpdateContactCashFlowDocuments = onUpdateContactCashFlowDocuments,
        )

        else -> ProductPriceSettingTab(
            snackBarHostState = snackBarHostState,
        )
    }
}
