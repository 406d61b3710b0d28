package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.textToDecimal

// Financial information tab: a VAT text field kept in sync with vatValue, a lazy grid of the
// financial settings, and a save action registered with the host.
@Composable
private fun FinancialInfoTab(
    columns: Int,
    warehouseSystemItems: SnapshotStateList<SimpleListItem>,
    warehouseEvaluationItems: SnapshotStateList<SimpleListItem>,
    calendarItems: SnapshotStateList<SimpleListItem>,
    selectedWarehouseSystem: WarehouseSystemType?,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod?,
    selectedCurrency: Currency?,
    selectedCalendar: CalendarType,
    vatValue: String,
    onWarehouseSystemChange: (WarehouseSystemType) -> Unit,
    onWarehouseEvaluationChange: (WarehouseEvaluationMethod) -> Unit,
    onCalendarChange: (CalendarType) -> Unit,
    onVatChange: (String) -> Unit,
    onSaveFinancial: (EditFinancialRequest) -> Unit,
    registerOnSave: (() -> Unit) -> Unit,
    vatRateLabel: String,
    requiredFieldMessage: String,
    vatRangeErrorMessage: String
) {
    // The field is remembered once, so vatValue seeds it only on first composition; later changes
    // arrive through the effect below.
    val vatField = rememberTextField(TextFieldValue(vatValue), "")

    // Keyed on vatValue, so each new value from the caller overwrites whatever is typed in the
    // field.
    LaunchedEffect(vatValue) {
        vatField.updateText(vatValue)
    }
    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        financialInfoGridContent(
            selectedWarehouseSystem,
            warehouseSystemItems,
            selectedWarehouseEvaluation,
            warehouseEvaluationItems,
            selectedCurrency,
            selectedCalendar,
            calendarItems,
            onCalendarChange,
            vatField,
            onVatChange,
            this
        )
    }
    // Without rememberUpdatedState, the action registered once with the host would keep the first
    // composition's calendar, callback and messages. It would then save stale values after the
    // user changes them.
    val saveFinancialAction by rememberUpdatedState {
        // Nothing is sent when validateVatField returns false.
        if (validateVatField(vatField, requiredFieldMessage, vatRangeErrorMessage)) {
            // The VAT is parsed from the field's current text, not from vatValue, so unsaved edits
            // are included.
            onSaveFinancial(
                EditFinancialRequest(selectedCalendar, textToDecimal(vatField.textField.value.text))
            )
        }
    }
    // Register once; the wrapper always calls the latest save action.
    LaunchedEffect(Unit) {
        registerOnSave { saveFinancialAction() }
    }
}
