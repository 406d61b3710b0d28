package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import io.github.kormium.decimal.Decimal

/**
 * Renders one product grid cell. Invoice selection mode also switches on multi-select and the
 * show/hide and more actions.
 */
@Composable
private fun ProductContentItem(
    invoiceSelectionItems: Map<Long, InvoiceProductSelectionItem>,
    isInvoiceSelectionMode: Boolean,
    businessId: Long,
    financialYearId: Long,
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    onEditClick: (ProductItemResponse) -> Unit,
    onDeleteClick: (ProductItemResponse) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canSaveProduct: Boolean,
    onIncreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onDecreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onInvoiceSelectionQuantityChange: (ProductItemResponse, Decimal) -> Unit,
    platform: Platform,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    editingQuantityState: MutableState<Long?>,
    item: ProductItemResponse
) {
    val selectionItem = invoiceSelectionItems[item.id]
    // A product not yet in the invoice selection shows a quantity of zero.
    val selectedQuantity = selectionItem?.quantity ?: Decimal.ZERO
    val editingProductId =
        editingQuantityProductId(editingQuantityState)
    // The editing state holds a single product id, so only one cell edits its quantity at a time.
    // Clicking another cell moves editing to that cell.
    val isEditing = editingProductId == item.id
    // The quantity picker appears only in invoice selection mode and only when item.imageName is
    // greater than zero.
    val showQuantityPicker = isInvoiceSelectionMode && item.imageName > 0
    ProductGridItemContent(
        item = item,
        businessId = businessId,
        financialYearId = financialYearId,
        selectedIds = selectedIds,
        onEditClick = onEditClick,
        onDeleteClick = onDeleteClick,
        onPinClick = onPinClick,
        onUnpinClick = onUnpinClick,
        onShowClick = onShowClick,
        onHideClick = onHideClick,
        onItemClick = onItemClick,
        canEditProduct = canEditProduct,
        canDeleteProduct = canDeleteProduct,
        canSaveProduct = canSaveProduct,
        isMultiSelectActive = isInvoiceSelectionMode,
        showShowHideAction = isInvoiceSelectionMode,
        showMoreAction = isInvoiceSelectionMode,
        invoiceSelectedQuantity = selectedQuantity,
        onInvoiceSelectionIncrease = { onIncreaseInvoiceSelection(item) },
        onInvoiceSelectionDecrease = { onDecreaseInvoiceSelection(item) },
        isInvoiceQuantityEditing = isEditing,
        onInvoiceQuantityClick = { setEditingQuantityProductId(editingQuantityState, item.id) },
        onInvoiceQuantityDismiss = {
            // Only clear the editing state if this item is still the one being edited.
            if (editingQuantityProductId(
                    editingQuantityState
                ) == item.id
            ) {
                setEditingQuantityProductId(editingQuantityState, null)
            }
        },
        onInvoiceQuantityChange = { quantity ->
            onInvoiceSelectionQuantityChange(item, quantity)
        },
        platform = platform,
        showInvoiceQuantityPicker = showQuantityPicker,
        onPinnedImageClick = { openProductImagePreview(item) }
    )
}

private fun isItemSelected(
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    item: ProductItemResponse
): Boolean {
    // Membership is a linear scan of the list.
    return item.id in selectedIds
}

/**
 * The list keeps duplicates, so call this with checked = true only for an unselected item. A
 * remove drops one occurrence.
 */
private fun onItemSelectedChanged(
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    item: ProductItemResponse,
    checked: Boolean
) {
    if (checked) {
        selectedIds.add(item.id)
    } else {
        selectedIds.remove(item.id)
    }
}
