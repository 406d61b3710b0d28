package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Percent
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

// Grid items of the financial settings tab: warehouse system, warehouse
// evaluation, currency, the calendar dropdown and the VAT rate field.
private fun LazyGridScope.addFinancialItems(
    selectedWarehouseSystem: WarehouseSystemType,
    warehouseSystemItems: SnapshotStateList<String>,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod,
    warehouseEvaluationItems: SnapshotStateList<String>,
    selectedCurrency: Currency,
    selectedCalendar: CalendarType,
    calendarItems: SnapshotStateList<String>,
    vatField: FieldStates,
    onCalendarChange: (String) -> Unit,
    onVatChange: (String) -> Unit,
) {
    // The item order here sets the order of the fields in the grid. Each helper receives this item
    // scope.
    item {
        warehouseSystemItem(selectedWarehouseSystem, warehouseSystemItems, this)
    }
    item {
        warehouseEvaluationItem(selectedWarehouseEvaluation, warehouseEvaluationItems, this)
    }
    item {
        currencyItem(selectedCurrency, this)
    }
    // The header is built from selectedCalendar, so it changes only once the caller updates that
    // value after onCalendarChange.
    item {
        CustomDropdownMenuBox(
            modifier = Modifier
                .fillMaxWidth(),
            options = calendarItems,
            headerText = calendarTypeName(selectedCalendar),
            leadingIcon = PhosphorIcons.Duotone.CalendarBlank,
            text = stringResource(TextKey.calendar),
            onSelected = { id, value, _, _, _ ->
                if (calendarItems.isNotEmpty() && value.isNotEmpty()) {
                    // Selections are ignored while the option list is empty or the chosen text is
                    // blank. The display value, not the id, is passed up to the caller.
                    onCalendarChange(value)
                }
            },
        )
    }
    item {
        // Both handlers reset the error and pass the raw text up unparsed, so a stale message
        // disappears as soon as the field is edited or cleared.
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            textFieldState = vatField.textField.value,
            text = stringResource(TextKey.vat_rate),
            label = PhosphorIcons.Duotone.Percent,
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Done,
            maxCount = 6,
            initialValue = Decimal.of(100),
            numberOfDecimal = 2,
            errorMessage = vatField.error.value,
            // Clears the field while keeping its selection state
            onChange = {
                vatField.textField.value = it.copy(text = "")
                vatField.error.value = ""
                onVatChange("")
            },
            onValueChange = {
                vatField.textField.value = it
                vatField.error.value = ""
                onVatChange(it.text)
            }
        )
    }

}
