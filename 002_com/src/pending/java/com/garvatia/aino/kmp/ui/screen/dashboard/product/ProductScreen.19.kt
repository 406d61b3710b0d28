package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Percent
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductBulkPriceChangeType
import com.garvatia.aino.data.model.ProductBulkPriceMode
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.component.SelectionFilterChip
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.utils.CurrencyHelper
import io.github.kormium.decimal.Decimal

// Writes the formatted money text into the value field and puts the cursor at its end.
private fun setValueFieldMoneyText(
    valueField: FieldStates,
    currencyHelper: CurrencyHelper,
    result: Decimal
) {
    // The cursor goes to the end of the reformatted text, since formatting can change its length.
    // For example, 1234567 may come back as "1,234,567", and the old selection would then sit
    // mid-number.
    valueField.textField.value = valueField.textField.value.copy(
        text = currencyHelper.getMoneyText(result, false),
        selection = TextRange(currencyHelper.getMoneyText(result, false).length)
    )
}

/**
 * Content of the bulk price update sheet: the app bar, the percent/amount mode chips,
 * the operation dropdown, the value field and the increase/decrease options.
 */
@Composable
private fun UpdateProductPricesBottomSheetContent(
    title: String,
    onDismiss: AinoBottomSheetDismissAction,
    operationTitle: String,
    loading: Boolean,
    operationOptions: SnapshotStateList<SimpleListItem>,
    valueField: FieldStates,
    platform: Platform,
    amountTitle: String,
    currencyHelper: CurrencyHelper,
    percentageTitle: String,
    processing: Boolean,
    selectedProductIds: List<Long>,
    valueRequired: String,
    onSubmit: (Nothing?) -> Unit,
    change: Boolean,
    selectedOperation: MutableState<SimpleListItem?>,
    selectedMode: MutableState<ProductBulkPriceMode>,
    changeType: MutableState<ProductBulkPriceChangeType>,
    basedOnPurchasePrice: MutableState<Boolean>,
    percentageModeLabel: String,
    amountModeLabel: String,
    basedOnPurchasePriceTitle: String,
    increaseTitle: String,
    decreaseTitle: String,
    columnScope: ColumnScope
) {
    // The actions receive the value field, the required-value message and every selection state,
    // so submitting works from the current values. The app bar's own loader is never shown.
    AppBar(
        title = title,
        isSheetLayout = true,
        isLoading = false,
        onNavigationClick = { onDismiss() },
        actions = {
            UpdateProductPricesBottomSheetActions(
                processing,
                selectedProductIds,
                onDismiss,
                valueField,
                columnScope,
                valueRequired,
                onSubmit,
                change,
                selectedOperation,
                selectedMode,
                changeType,
                basedOnPurchasePrice
            )
        }
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(start = 5.dp)
    ) {
        SelectionFilterChip(
            selected = selectedMode.value == ProductBulkPriceMode.PERCENTAGE,
            onClick = {
                if (!processing) {
                    selectedMode.value = ProductBulkPriceMode.PERCENTAGE
                }
            },
            text = percentageModeLabel,
            enabled = !processing
        )
        SelectionFilterChip(
            selected = selectedMode.value == ProductBulkPriceMode.AMOUNT,
            onClick = {
                if (!processing) {
                    selectedMode.value = ProductBulkPriceMode.AMOUNT
                }
            },
            text = amountModeLabel,
            enabled = !processing
        )
    }
    CustomDropdownMenuBox(
        selectedText = selectedOperation.value?.name.orEmpty(),
        isLoading = loading,
        onItemSelect = { id, name, key, data, selected ->
            onOperationSelect(operationOptions, selectedOperation, id, name, key, data, selected)
        },
        isRequired = false,
        isSheetLayout = false,
        labelText = operationTitle,
        data = operationOptions
    )
    // The checkbox is hidden when the operation key is "PURCHASE_PRICE". Hiding it does not reset
    // basedOnPurchasePrice, so its last value is still passed to the actions.
    if (selectedOperation.value?.key != "PURCHASE_PRICE") {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // processing is passed on so the change handler sees the submission state. The
            // checkbox itself has no enabled flag here.
            Checkbox(
                checked = basedOnPurchasePrice.value,
                onCheckedChange = { checked -> onBasedOnPurchasePriceChange(processing, basedOnPurchasePrice, checked) },
                modifier = Modifier.pointerHoverIcon(icon = PointerIcon.Hand)
            )
            Text(
                text = basedOnPurchasePriceTitle,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
    // Both modes edit the same valueField. Text typed in one mode stays when switching to the
    // other, so a percentage value can appear in the money field and the other way round.
    if (selectedMode.value == ProductBulkPriceMode.AMOUNT) {
        MoneyTextField(
            value = valueField.textField.value,
            label = amountTitle,
            imeAction = ImeAction.Done,
            error = valueField.error.value,
            onValueChange = { value ->
                valueField.textField.value = value
                if (valueField.error.value.isNotBlank()) {
                    valueField.error.value = ""
                }
            },
            onClear = {
                valueField.textField.value = it.copy(text = "")
                valueField.error.value = ""
            },
            onDecimalValueChange = { result -> setValueFieldMoneyText(valueField, currencyHelper, result) },
            platform = platform
        )
    } else {
        val focusRequester = valueField.focusRequester
        // Percent input is capped at 100 with two decimals. maxLength 6 fits the widest allowed
        // text, "100.00".
        CustomTextField(
            value = valueField.textField.value,
            label = percentageTitle,
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Done,
            error = valueField.error.value,
            onValueChange = { value ->
                valueField.textField.value = value
                if (valueField.error.value.isNotBlank()) {
                    valueField.error.value = ""
                }
            },
            onClear = {
                valueField.textField.value = it.copy(text = "")
                valueField.error.value = ""
            },
            onClickClear = true,
            leadingIcon = PhosphorIcons.Duotone.Percent,
            leadingIconComposable = { Text(text = "%") },
            maxLength = 6,
            maxValue = Decimal.of(100L),
            decimalCount = 2,
            focusRequester = focusRequester
        )
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            RadioButton(
                selected = changeType.value == ProductBulkPriceChangeType.INCREASE,
                onClick = {
                    if (!processing) {
                        changeType.value = ProductBulkPriceChangeType.INCREASE
                    }
                },
                modifier = Modifier.pointerHoverIcon(icon = PointerIcon.Hand, overrideDescendants = true)
            )
            Text(text = increaseTitle)
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            RadioButton(
                selected = changeType.value == ProductBulkPriceChangeType.DECREASE,
                onClick = {
                    if (!processing) {
                        changeType.value = ProductBulkPriceChangeType.DECREASE
                    }
                },
                modifier = Modifier.pointerHoverIcon(icon = PointerIcon.Hand, overrideDescendants = true)
            )
            Text(text = decreaseTitle)
        }
    }
}
