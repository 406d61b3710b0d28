package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.garvatia.aino.data.model.ProductBulkPriceChangeType
import com.garvatia.aino.data.model.ProductBulkPriceMode
import com.garvatia.aino.data.model.ProductBulkPriceTargetRequest
import com.garvatia.aino.data.model.ProductBulkPriceTargetType
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import io.github.kormium.decimal.Decimal

private val PRODUCT_ITEM_MENU_BUTTON_SIZE = 30.dp
private val PRODUCT_ITEM_MENU_ICON_SIZE = 17.dp

@Composable
private fun ProductItemMoreMenuButton(
    showMenu: MutableState<Boolean>
) {
    SquareIconButton(
        icon = PhosphorIcons.Regular.DotsThreeOutline,
        size = PRODUCT_ITEM_MENU_BUTTON_SIZE,
        iconSize = PRODUCT_ITEM_MENU_ICON_SIZE,
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
        onClick = remember(showMenu) { { showMenu.value = true } }
    )
}

@Composable
private fun SelectionQuantityButtonIcon(
    icon: ImageVector,

    contentColor: Color
) {
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = contentColor
    )
}

@Composable
private fun SelectionQuantityButtonContent(
    onClick: () -> Unit,

    icon: ImageVector,

    contentColor: Color
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(28.dp)
            .pointerHoverIcon(PointerIcon.Hand)
    ) {
        SelectionQuantityButtonIcon(
            icon = icon,
            contentColor = contentColor
        )
    }
}

@Composable
private fun ColumnScope.UpdateProductPricesSubmitButton(
    isInteractionDisabled: Boolean,

    selectedProductIds: List<Long>,

    dismiss: AinoBottomSheetDismissAction,

    valueField: FieldStates,

    valueRequiredMessage: String,

    onSubmit: (ProductBulkPriceUpdateRequest) -> Unit,

    isSubmitLoading: Boolean,

    selectedOperation: MutableState<SimpleListItem?>,

    selectedMode: MutableState<ProductBulkPriceMode>,

    changeType: MutableState<ProductBulkPriceChangeType>,

    basedOnPurchase: MutableState<Boolean>
) {
    AppBarButton(
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        loading = isSubmitLoading,
        onClick = remember(
            isInteractionDisabled,
            selectedProductIds,
            dismiss,
            valueField,
            this,
            valueRequiredMessage,
            onSubmit
        ) {
            {
                // The mode, change type, basedOnPurchase and operation states are read when the
                // click happens, so the latest values are sent even though they are not remember
                // keys.
                submitProductPrices(
                    isInteractionDisabled = isInteractionDisabled,
                    selectedProductIds = selectedProductIds,
                    dismiss = dismiss,
                    selectedModeValue = selectedMode.value,
                    valueField = valueField,
                    changeTypeValue = changeType.value,
                    basedOnPurchaseValue = basedOnPurchase.value,
                    selectedOperationValue = selectedOperation.value,
                    valueRequiredMessage = valueRequiredMessage,
                    onSubmit = onSubmit
                )
            }
        }
    )
}

private fun selectOperation(
    operationItems: SnapshotStateList<SimpleListItem>,

    selectedOperation: MutableState<SimpleListItem?>,

    id: Long,

    name: String,

    hiddenText: String,

    logo: Any?,

    initialShowPicker: Boolean
) {
    // Both id and name must match. If no item matches, the selection becomes null.
    selectedOperation.value = operationItems.firstOrNull { item ->
        item.id == id && item.name == name
    }
}

private fun onBasedOnPurchaseChanged(
    isInteractionDisabled: Boolean,

    basedOnPurchase: MutableState<Boolean>,

    value: Boolean
) {
    // Toggles are ignored while interaction is disabled, so the value cannot change during a
    // pending submit.
    if (isInteractionDisabled) return
    basedOnPurchase.value = value
}

private fun submitProductPrices(
    isInteractionDisabled: Boolean,

    selectedProductIds: List<Long>,

    dismiss: AinoBottomSheetDismissAction,

    selectedModeValue: ProductBulkPriceMode,

    valueField: FieldStates,

    changeTypeValue: ProductBulkPriceChangeType,

    basedOnPurchaseValue: Boolean,

    selectedOperationValue: SimpleListItem?,

    valueRequiredMessage: String,

    onSubmit: (ProductBulkPriceUpdateRequest) -> Unit
) {
    if (isInteractionDisabled) return
    // With no operation chosen the tap does nothing and no error is shown.
    val operation = selectedOperationValue ?: return
    // An empty selection closes the sheet without sending a request.
    if (selectedProductIds.isEmpty()) {
        dismiss()
        return
    }
    // Duplicate ids are collapsed so each product is updated once. For example, [3, 3, 7] becomes
    // [3, 7].
    val productIds = selectedProductIds.distinct()
    // Group separators and spaces are stripped before parsing
    val rawValue = valueField.textField.value.text.replace("\u066C", "").replace(",", "").replace(" ", "")
    // Text that fails to parse, or parses to a non-finite value, becomes null and shows the
    // required message instead of submitting.
    val value = runCatching { Decimal.parse(rawValue) }.getOrNull()?.takeIf { value ->
        value.isFinite()
    }
    if (value == null) {
        valueField.error.value = valueRequiredMessage
        return
    }
    // A successful parse clears any error left by an earlier failed attempt.
    valueField.error.value = ""
    val priceListId = operation.id

    // -1 and -2 stand for the sales and purchase price; any other id is a price list
    val targetType = when (priceListId) {
        -2L -> ProductBulkPriceTargetType.PURCHASE_PRICE
        -1L -> ProductBulkPriceTargetType.SALES_PRICE
        else -> ProductBulkPriceTargetType.PRICE_LIST
    }
    val request = ProductBulkPriceUpdateRequest(
        productIds = productIds,
        target = ProductBulkPriceTargetRequest(
            type = targetType,
            priceListId = priceListId.takeIf { targetType == ProductBulkPriceTargetType.PRICE_LIST }
        ),
        mode = selectedModeValue,
        value = value.abs(),
        changeType = changeTypeValue,
        basedOnPurchase = basedOnPurchaseValue
    )
    onSubmit(request)
}
