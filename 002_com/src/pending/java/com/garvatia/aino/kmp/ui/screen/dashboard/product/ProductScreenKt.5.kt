package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.ProductColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import io.github.kormium.decimal.Decimal

// Filter, print and delete sheets shown on top of the product screen.
@Composable
private fun ProductScreenSheets(
    showFilterBottomSheet: MutableState<Boolean>,
    filter: Map<ProductFilter, Any?>,
    isWastePositiveStockInvoiceSelection: Boolean,
    isPositiveStockInvoiceSelection: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    isPrintButtonLoading: MutableState<PrintType?>,
    viewModel: ProductViewModel,
    selectedIds: SnapshotStateList<Long>,
    showDeleteDialog: MutableState<Boolean>,
    productList: LazyPagingItems<ProductItemResponse>,
    groupList: LazyPagingItems<GroupItemResponse>,
    isSalePositiveStockInvoiceSelection: Boolean,
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    selectedId: MutableState<Long?>,
) {
    val selectedRequests = selectedIds.map { ProductIdRequest(id = it) }
    // Without a multi-selection the single selected product is deleted.
    val deleteRequest = ProductMultiIdRequest(
            selectedRequests.ifEmpty { listOf(ProductIdRequest(id = selectedId.value)) }.toMutableList()
    )

    FilterBottomSheet(
            showFilterBottomSheet,
            ProductFilter.entries
                    .filter { it.filterType != FilterFiledType.NONE }
                    .filterNot { filter ->
                        when {
                            // The waste rule is checked first, so if both waste and sale flags are
                            // set, product type and inventory type are both hidden.
                            isWastePositiveStockInvoiceSelection -> filter == ProductFilter.ProductType || filter == ProductFilter.InventoryType
                            // Sale selection hides only the inventory type filter, while the
                            // product type filter stays available.
                            isSalePositiveStockInvoiceSelection -> filter == ProductFilter.InventoryType
                            else -> false
                        }
                    }
                    .toMutableList(),
            filter.toMutableMap(),
            { checkedFilters -> productScreenFilterChange(isWastePositiveStockInvoiceSelection, filter, isPositiveStockInvoiceSelection, checkedFilters) }
    )

    // The lambda is rebuilt only when the view model or the selection list instance changes.
    // printType and pageType are captured as state holders, so writes through them still reach
    // current state.
    val onPrint = remember(viewModel, selectedIds) {
        { type: PrintType, pType: PageType, printColumnList: List<ProductColumn> -> productScreenPrintChange(printType, pageType, viewModel, selectedIds, type, pType, printColumnList) }
    }

    PrintBottomSheet(
            showPrintBottomSheet,
            ProductColumn.entries.toMutableList(),
            preferencesFKeys.productListPrintColumns,
            preferencesFKeys.productListPrintPageType,
            "A4_LANDSCAPE",
            isLoading = isPrintButtonLoading.value,
            onPrint = onPrint
    )

    // After a delete the selection is cleared so deleted ids are not sent again, and both paged
    // lists reload.
    DeleteProductDialog(
            showDeleteDialog,
            deleteRequest,
            onDelete = {
                selectedIds.clear()
                productList.refresh()
                groupList.refresh()
            }
    )
}

private fun productScreenIncreaseInvoiceQuantity(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    product: ProductItemResponse
) {
    // A product not yet selected counts as zero, so the first increase sets its quantity to 1.
    val quantity = invoiceSelectionItems[product.id]?.quantity ?: Decimal.ZERO
    productScreenSetInvoiceSelectionQuantity(invoiceSelectionItems, invoiceSelectionOrder, product, quantity.plus(Decimal.ONE))
}

private fun productScreenDecreaseInvoiceQuantity(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    product: ProductItemResponse
) {
    // A product not yet selected yields -1 here (0 - 1). Handling of a non-positive quantity is
    // left to productScreenSetInvoiceSelectionQuantity.
    val quantity = invoiceSelectionItems[product.id]?.quantity ?: Decimal.ZERO
    productScreenSetInvoiceSelectionQuantity(invoiceSelectionItems, invoiceSelectionOrder, product, quantity.minus(Decimal.ONE))
}

private fun productScreenUpdatePrices(viewModel: ProductViewModel, request: ProductBulkPriceUpdateRequest) {
    viewModel.updateProductPrices(request)
}

private fun productContentRequestImagePreview(
    selectedProductForImagePreview: MutableState<ProductItemResponse?>,
    onProductImagePreviewRequest: (Long?) -> Unit,
    item: ProductItemResponse
) {
    // The item is stored before the callback so it is already set when the preview opens.
    selectedProductForImagePreview.value = item
    onProductImagePreviewRequest(item.id)
}

/**
 * Dismiss runs whenever this effect leaves composition or its keys change.
 */
private fun DisposableEffectScope.productContentImagePreviewEffect(
    onProductImagePreviewDismiss: () -> Unit
): DisposableEffectResult = onDispose(onProductImagePreviewDismiss)

// Opens the group search with focus and keyboard, or closes it, clearing the query.
private fun productContentToggleGroupSearch(
    searchTextField: FieldStates,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    isGroupSearchActive: MutableState<Boolean>,
    shouldRevealSelectedGroup: MutableState<Boolean>
) {
    val shouldActivateGroupSearch = !isGroupSearchActive.value
    isGroupSearchActive.value = shouldActivateGroupSearch
    if (shouldActivateGroupSearch) {
        searchTextField.focusRequester.requestFocus()
        keyboardController?.show()
    } else {
        searchTextField.textField.value = searchTextField.textField.value.copy(text = "")
        // Once the search closes and the full list returns, the selected group is flagged to be
        // shown again.
        shouldRevealSelectedGroup.value = true
        // force = true clears focus even if the focused field would otherwise keep it.
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
    }
}

// Loaded groups, narrowed by name while the group search is active.
private fun productContentVisibleGroups(
    groupList: LazyPagingItems<GroupItemResponse>,
    searchQuery: String,
    isGroupSearchActive: MutableState<Boolean>
): List<GroupItemResponse> {
    // Only items already loaded by paging are searched. Groups on pages not yet fetched never
    // match.
    val groups = groupList.itemSnapshotList.items
    // A blank query shows every loaded group even while the search is active.
    return if (isGroupSearchActive.value && searchQuery.isNotBlank()) {
        groups.filter { it.name.contains(searchQuery, ignoreCase = true) }
    } else {
        groups
    }
}
