package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.ProductBulkPriceChangeType
import com.garvatia.aino.data.model.ProductBulkPriceMode
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.koinInject

/**
 * Bottom sheet for changing the prices of the selected products in bulk.
 */
@Composable
private fun UpdateProductPricesBottomSheet(
    visible: Boolean,
    resetKey: Int,
    isDataLoading: Boolean,
    isSubmitLoading: Boolean,
    selectedProductIds: List<Long>,
    priceListItems: SnapshotStateList<SimpleListItem>,
    onDismiss: () -> Unit,
    onSubmit: (ProductBulkPriceUpdateRequest) -> Unit,
) {
    val currencyHelper = koinInject<CurrencyHelper>()
    val valueField = rememberTextField()
    val selectedMode = remember { mutableStateOf(ProductBulkPriceMode.PERCENTAGE) }
    val changeType = remember { mutableStateOf(ProductBulkPriceChangeType.INCREASE) }
    val basedOnPurchase = remember { mutableStateOf(false) }
    val selectedOperation = remember { mutableStateOf<SimpleListItem?>(null) }
    val operationItems = remember { mutableStateListOf<SimpleListItem>() }

    val salesPriceLabel = stringResource(TextKey.sales_price)
    val purchasePriceLabel = stringResource(TextKey.purchase_price)
    val percentModeLabel = stringResource(TextKey.percent)
    val amountModeLabel = stringResource(TextKey.amount)
    val operationLabel = stringResource(TextKey.operation)
    val basedOnPurchaseLabel = stringResource(TextKey.based_on_purchase_price)
    val valuePlaceholder = stringResource(TextKey.percent)
    val amountPlaceholder = stringResource(TextKey.amount)
    val increasePlaceholder = stringResource(TextKey.increase)
    val decreasePlaceholder = stringResource(TextKey.decrease)
    val sheetTitle = stringResource(TextKey.change_price)
    val valueRequiredMessage = stringResource(TextKey.a_valid_value_required)
    val platform = getPlatform()

    // Rebuilds the operation list when the price list size, the labels or resetKey change. It is
    // keyed on size, so a price list that changes contents but keeps its size is not copied again.
    LaunchedEffect(priceListItems.size, salesPriceLabel, purchasePriceLabel, resetKey) {
        operationItems.clear()
        // The fixed sales and purchase entries use ids -1 and -2 and come before the price list
        // entries.
        operationItems.add(SimpleListItem(id = -1L, key = "SALES_PRICE", name = salesPriceLabel))
        operationItems.add(SimpleListItem(id = -2L, key = "PURCHASE_PRICE", name = purchasePriceLabel))
        priceListItems.forEach { priceItem ->
            operationItems.add(
                SimpleListItem(
                    id = priceItem.id,
                    key = priceItem.key,
                    name = priceItem.name,
                )
            )
        }
        // This always picks the sales price entry, since two entries were just added, so every
        // rebuild resets the selection.
        selectedOperation.value = operationItems.firstOrNull()
    }

    // Restores the same defaults as the initial state, so a new resetKey opens the sheet blank.
    // The operation effect also reacts to resetKey.
    LaunchedEffect(resetKey) {
        selectedMode.value = ProductBulkPriceMode.PERCENTAGE
        changeType.value = ProductBulkPriceChangeType.INCREASE
        basedOnPurchase.value = false
        valueField.textField.value = TextFieldValue("")
        valueField.error.value = ""
    }

    // Selecting the purchase price operation turns off "based on purchase price".
    LaunchedEffect(selectedOperation.value) {
        // This key must match the one given to the purchase price entry above, or the flag will
        // not be cleared.
        if (selectedOperation.value?.key == "PURCHASE_PRICE") {
            basedOnPurchase.value = false
        }
    }

    // Inputs stay locked while data loads or a submit is in flight.
    val isInputDisabled = isDataLoading || isSubmitLoading
    AinoModalBottomSheet(
        visible = visible,
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
        content = { dismissAction ->
            UpdateProductPricesSheetContent(sheetTitle, operationLabel, isDataLoading, operationItems, valueField, platform, amountPlaceholder, currencyHelper, valuePlaceholder, isInputDisabled, selectedProductIds, valueRequiredMessage, onSubmit, isSubmitLoading, selectedOperation, selectedMode, changeType, basedOnPurchase, percentModeLabel, amountModeLabel, basedOnPurchaseLabel, increasePlaceholder, decreasePlaceholder, this, dismissAction)
        },
    )
}
