package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.platform.getPlatform
import io.github.kormium.decimal.Decimal

/**
 * Renders one product row. The selection is kept in the caller's selectedIds list, so every row
 * sharing that list sees the same selection.
 */
@Composable
fun ProductListItemContent(
    item: ProductItemResponse,
    businessId: Long = 0L,
    financialYearId: Long = 0L,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onEditClick: (Long) -> Unit = { _ -> },
    onDeleteClick: (Long) -> Unit = { _ -> },
    onPinClick: (ProductItemResponse) -> Unit = { _ -> },
    onUnpinClick: (ProductItemResponse) -> Unit = { _ -> },
    onShowClick: (ProductItemResponse) -> Unit = { _ -> },
    onHideClick: (ProductItemResponse) -> Unit = { _ -> },
    onClick: (ProductItemResponse) -> Unit = { _ -> },
    canEditProduct: Boolean = true,
    canDeleteProduct: Boolean = true,
    canPinProduct: Boolean = true,
    isSelectScreen: Boolean = false,
    showActionsInSelectScreen: Boolean = false,
    showSelectionQuantityControl: Boolean = false,
    selectionQuantity: Decimal = Decimal.ZERO,
    onIncreaseSelection: () -> Unit = {},
    onDecreaseSelection: () -> Unit = {},
    isEditingSelectionQuantity: Boolean = false,
    onEditSelectionQuantity: () -> Unit = {},
    onDismissSelectionQuantity: () -> Unit = {},
    onSelectionQuantityChange: (Decimal) -> Unit = { _ -> },
    platform: Platform = getPlatform(),
    imagePreviewEnabled: Boolean = false,
    onImagePreviewClick: () -> Unit = {},
) {
    // Menu visibility is remembered per row and handed to the body, so it survives recomposition.
    val showMenu = remember { mutableStateOf(false) }
    // True for MD-width windows and smaller, where the sale price is shown under the stock instead
    // of beside it.
    val showSalePriceBelowStock = LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD)
    // Keyed on selectedIds and item so a recycled row never toggles the id of the item it showed
    // before.
    val onCheckBoxClick = remember(selectedIds, item) {
        {
            // Toggles membership: an absent id is added and a present one removed, so this path
            // never adds the same id twice.
            if (selectedIds.contains(item.id) != true) {
                selectedIds.add(item.id)
            } else {
                selectedIds.remove(item.id)
            }
        }
    }
    // While any row is selected, every row gets the rounded shape with a square bottom-end corner;
    // with no selection the shape is null.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) RoundedCornerShape(
            topStart = 22.dp,
            topEnd = 22.dp,
            bottomStart = 22.dp,
            bottomEnd = 0.dp
        ) else null,
        // While a selection is active, a click toggles the item's selection instead of opening it
        onClick = remember(selectedIds, onClick, item, onCheckBoxClick) {
            {
                if (selectedIds.isEmpty()) onClick.invoke(item) else onCheckBoxClick.invoke()
            }
        }
    ) {
        ProductListItemBody(
            selectedIds = selectedIds,
            item = item,
            businessId = businessId,
            financialYearId = financialYearId,
            imagePreviewEnabled = imagePreviewEnabled,
            onImagePreviewClick = onImagePreviewClick,
            isSelectScreen = isSelectScreen,
            showSelectionQuantityControl = showSelectionQuantityControl,
            showSalePriceBelowStock = showSalePriceBelowStock,
            selectionQuantity = selectionQuantity,
            isEditingSelectionQuantity = isEditingSelectionQuantity,
            onEditSelectionQuantity = onEditSelectionQuantity,
            onDismissSelectionQuantity = onDismissSelectionQuantity,
            onSelectionQuantityChange = onSelectionQuantityChange,
            onIncreaseSelection = onIncreaseSelection,
            onDecreaseSelection = onDecreaseSelection,
            platform = platform,
            showActionsInSelectScreen = showActionsInSelectScreen,
            showMenu = showMenu,
            onEditClick = onEditClick,
            onDeleteClick = onDeleteClick,
            onPinClick = onPinClick,
            onUnpinClick = onUnpinClick,
            onShowClick = onShowClick,
            onHideClick = onHideClick,
            canEditProduct = canEditProduct,
            canDeleteProduct = canDeleteProduct,
            canPinProduct = canPinProduct,
            onCheckBoxClick = onCheckBoxClick
        )
    }
}
