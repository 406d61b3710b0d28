package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.ProductBulkPriceChangeType
import com.garvatia.aino.data.model.ProductBulkPriceMode
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionResult
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.toPersistableString
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Quantities at or below this value count as not selected.
private val PRODUCT_SELECTION_EPSILON = Decimal.Companion.parse("0.000001")

private fun setInvoiceSelectionQuantity(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    product: ProductItemResponse,
    quantity: Decimal
) {
    val existingQuantity = invoiceSelectionItems[product.id]?.quantity ?: Decimal.Companion.ZERO
    val hadPositiveQuantity = existingQuantity > PRODUCT_SELECTION_EPSILON
    // Negative input is clamped to zero, so a quantity of -2 removes the product just as 0 does.
    val normalizedQuantity = quantity.coerceAtLeast(Decimal.Companion.ZERO)

    // Removing from both the map and the order keeps them in step, so no unselected id remains in
    // the order.
    if (normalizedQuantity <= PRODUCT_SELECTION_EPSILON) {
        invoiceSelectionItems.remove(product.id)
        invoiceSelectionOrder.remove(product.id)
        return
    }

    // A newly selected product moves to the end of the selection order.
    if (!hadPositiveQuantity) {
        // Removing before appending keeps the id from appearing twice in the order.
        invoiceSelectionOrder.remove(product.id)
        invoiceSelectionOrder += product.id
    }

    invoiceSelectionItems[product.id] = product.toInvoiceSelectionItem(normalizedQuantity)
}

private fun submitInvoiceSelection(
    invoiceSelectionOrder: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    items: List<InvoiceProductSelectionItem>? = null
) {
    // Explicit items are sent as given. Otherwise distinct drops repeated ids, mapNotNull skips
    // ids with no map entry, and the filter drops quantities at or below the threshold.
    val selectedItems = items
        ?: invoiceSelectionOrder.distinct().mapNotNull { productId ->
            invoiceSelectionItems[productId]
        }.filter { selectedItem ->
            selectedItem.quantity > PRODUCT_SELECTION_EPSILON
        }
    // The result must be stored on the previous back stack entry before navigating up, so that
    // screen can read it under this key. With no previous entry nothing is stored, but navigation
    // still happens.
    mainNavController.previousBackStackEntry?.savedStateHandle?.set(
        "invoice_product_selection_result",
        InvoiceProductSelectionResult(selectedItems).toPersistableString()
    )
    mainNavController.navigateUp()
}

private fun clearInvoiceSelection(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>
) {
    invoiceSelectionItems.clear()
    invoiceSelectionOrder.clear()
}

private fun submitProductIfNotAlreadySelected(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    product: ProductItemResponse
) {
    // A product already selected with a positive quantity is left alone and nothing is submitted.
    if ((invoiceSelectionItems[product.id]?.quantity ?: Decimal.Companion.ZERO) > PRODUCT_SELECTION_EPSILON) return
    // The product is appended with quantity one after the current selection and submitted at once.
    // The map and order are not updated with it.
    val items = invoiceSelectionOrder
        .distinct()
        .mapNotNull { productId ->
            invoiceSelectionItems[productId]
        }
        .filter { selectedItem ->
            selectedItem.quantity > PRODUCT_SELECTION_EPSILON
        } + product.toInvoiceSelectionItem(Decimal.Companion.ONE)
    submitInvoiceSelection(invoiceSelectionOrder, mainNavController, invoiceSelectionItems, items)
}

private fun scrollProductListToTop(
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    productLazyGridState: LazyGridState,
    productLazyTableState: LazyListState
) {
    // scrollToItem suspends, so the list, grid and table are scrolled one after another in a
    // single coroutine.
    contentScrollScope.launch {
        productLazyListState.scrollToItem(0)
        productLazyGridState.scrollToItem(0)
        productLazyTableState.scrollToItem(0)
    }
}

private fun readEditingQuantityProductId(editingQuantityProductIdDelegateMarker: MutableState<Long?>): Long? =
    editingQuantityProductIdDelegateMarker.value

private fun writeEditingQuantityProductId(editingQuantityProductIdDelegateMarker: MutableState<Long?>, value: Long?) {
    editingQuantityProductIdDelegateMarker.value = value
}

private fun readIsGroupSearchActive(isGroupSearchActiveDelegateMarker: MutableState<Boolean>): Boolean =
    isGroupSearchActiveDelegateMarker.value

private fun writeIsGroupSearchActive(isGroupSearchActiveDelegateMarker: MutableState<Boolean>, value: Boolean) {
    isGroupSearchActiveDelegateMarker.value = value
}

private fun readShouldRevealSelectedGroup(shouldRevealSelectedGroupDelegateMarker: MutableState<Boolean>): Boolean =
    shouldRevealSelectedGroupDelegateMarker.value

private fun writeShouldRevealSelectedGroup(shouldRevealSelectedGroupDelegateMarker: MutableState<Boolean>, value: Boolean) {
    shouldRevealSelectedGroupDelegateMarker.value = value
}

private fun readVisibleGroups(visibleGroupsDelegateMarker: State<List<GroupItemResponse>>): List<GroupItemResponse> =
    visibleGroupsDelegateMarker.value

private fun readSelectedMode(selectedModeDelegateMarker: MutableState<ProductBulkPriceMode>): ProductBulkPriceMode =
    selectedModeDelegateMarker.value

private fun writeSelectedMode(selectedModeDelegateMarker: MutableState<ProductBulkPriceMode>, value: ProductBulkPriceMode) {
    selectedModeDelegateMarker.value = value
}

private fun readChangeType(changeTypeDelegateMarker: MutableState<ProductBulkPriceChangeType>): ProductBulkPriceChangeType =
    changeTypeDelegateMarker.value

private fun writeChangeType(changeTypeDelegateMarker: MutableState<ProductBulkPriceChangeType>, value: ProductBulkPriceChangeType) {
    changeTypeDelegateMarker.value = value
}

private fun readBasedOnPurchase(basedOnPurchaseDelegateMarker: MutableState<Boolean>): Boolean =
    basedOnPurchaseDelegateMarker.value

private fun writeBasedOnPurchase(basedOnPurchaseDelegateMarker: MutableState<Boolean>, value: Boolean) {
    basedOnPurchaseDelegateMarker.value = value
}

private fun readSelectedOperation(selectedOperationDelegateMarker: MutableState<SimpleListItem>): SimpleListItem =
    selectedOperationDelegateMarker.value

private fun writeSelectedOperation(selectedOperationDelegateMarker: MutableState<SimpleListItem>, value: SimpleListItem) {
    selectedOperationDelegateMarker.value = value
}

private fun readDeleteProductData(
    deleteProductDataDelegateMarker: MutableState<com.garvatia.aino.data.model.State<String>>
): com.garvatia.aino.data.model.State<String> = deleteProductDataDelegateMarker.value

private fun readShouldCollect(shouldCollectDelegateMarker: MutableState<Boolean>): Boolean =
    shouldCollectDelegateMarker.value

private fun writeShouldCollect(shouldCollectDelegateMarker: MutableState<Boolean>, value: Boolean) {
    shouldCollectDelegateMarker.value = value
}

private fun readChooseIsGroupSearchActive(isGroupSearchActiveDelegateMarker: MutableState<Boolean>): Boolean =
    isGroupSearchActiveDelegateMarker.value

private fun writeChooseIsGroupSearchActive(isGroupSearchActiveDelegateMarker: MutableState<Boolean>, value: Boolean) {
    isGroupSearchActiveDelegateMarker.value = value
}
