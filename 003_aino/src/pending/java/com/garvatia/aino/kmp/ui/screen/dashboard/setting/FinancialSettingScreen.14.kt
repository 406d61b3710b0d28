package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Stack
import com.adamglin.phosphoricons.duotone.Warehouse
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The shown text comes from selectedWarehouseSystem, not from the list, so it changes only when
 * the caller passes a new value.
 */
@Composable
private fun LazyGridItemScope.warehouseSystemItem(
    selectedWarehouseSystem: WarehouseSystemType,
    warehouseSystemItems: SnapshotStateList<SimpleListItem>
) = CustomDropdownMenuBox(
    modifier = Modifier.fillMaxWidth(),
    itemList = warehouseSystemItems,
    hint = stringResource(TextKey.inventory_accounting_system),
    selectedText = warehouseSystemName(selectedWarehouseSystem),
    prefixLeadingIcon = PhosphorIcons.Duotone.Stack,
    onItemSelected = { _, _, _, _, _ -> }
)

/**
 * The label follows selectedWarehouseEvaluation, not the list contents.
 */
@Composable
private fun LazyGridItemScope.warehouseEvaluationItem(
    selectedWarehouseEvaluation: WarehouseEvaluationMethod,
    warehouseEvaluationItems: SnapshotStateList<SimpleListItem>
) = CustomDropdownMenuBox(
    modifier = Modifier.fillMaxWidth(),
    itemList = warehouseEvaluationItems,
    hint = stringResource(TextKey.inventory_valuation_method),
    selectedText = warehouseEvaluationName(selectedWarehouseEvaluation),
    prefixLeadingIcon = PhosphorIcons.Duotone.Warehouse,
    onItemSelected = { _, _, _, _, _ -> }
)

/**
 * The field is read-only and rebuilds its TextFieldValue from currencyName on every recomposition,
 * so it always shows the current currency.
 */
@Composable
private fun LazyGridItemScope.currencyItem(
    selectedCurrency: Currency) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    textFieldValue = TextFieldValue(currencyName(selectedCurrency)),
    hint = stringResource(TextKey.currency),
    prefixLeadingIcon = PhosphorIcons.Duotone.CurrencyCircleDollar,
    readOnly = true,
    singleLine = false,
    onValueChange = {}
)

// Maps the chosen item's key to a CalendarType and passes it on; unknown keys are ignored.
private fun calendarSelected(
    calendarItems: SnapshotStateList<SimpleListItem>,
    thisItem: LazyGridItemScope,
    onCalendarChange: (CalendarType) -> Unit,
    id: Long,
    unused1: String,
    unused2: String,
    unused3: Any?,
    unused4: Boolean
){
    // The first item with a matching id wins. A null key or a key that is not a CalendarType name
    // makes valueOf throw, and runCatching turns that into null, so onCalendarChange is never
    // called in those cases.
    calendarItems.firstOrNull { it.id == id }?.key?.let { key ->
        runCatching { CalendarType.valueOf(key) }.getOrNull()?.let { calendar ->
            onCalendarChange(calendar)
        }
    }
}
