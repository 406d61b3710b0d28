package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import com.garvatia.aino.kmp.ui.model.columns.ProductPrintColumn
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun scrollProductListToTop(
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
) {
    // scrollToItem suspends, so it has to run inside a coroutine.
    contentScrollScope.launch {
        productLazyListState.scrollToItem(0)
    }
}

// Applies the positive-stock filters for invoice selection and restores the previous state on dispose.
private fun DisposableEffectScope.inventoryFilterEffect(
    viewModel: ProductViewModel,
    isSalePositiveStockInvoiceSelection: Boolean,
    isPositiveStockInvoiceSelection: Boolean,
    filter: Map<ProductFilter, FilterMutableItem>,
    isWastePositiveStockInvoiceSelection: Boolean,
): DisposableEffectResult {
    // Capture the flag before overwriting it, so the dispose handler can put back whatever was set
    // before this effect ran.
    val previousIncludeServicesWithInventoryType = viewModel.includeServicesWithInventoryType.value
    viewModel.includeServicesWithInventoryType.value = isSalePositiveStockInvoiceSelection
    // The flag changes even outside positive-stock selection, but the filters are then left
    // untouched and only the flag is restored on dispose.
    if (!isPositiveStockInvoiceSelection) {
        return onDispose {
            viewModel.includeServicesWithInventoryType.value = previousIncludeServicesWithInventoryType
        }
    }
    val productTypeFilter = filter[ProductFilter.ProductType]
    val inventoryTypeFilter = filter[ProductFilter.InventoryType]
    // Snapshot every field before applying the forced filters; taking it afterwards would make
    // dispose restore the forced values. A missing map entry gives null here and is skipped on
    // restore.
    val previousProductTypeValue = productTypeFilter?.value?.value
    val previousProductTypeSecondValue = productTypeFilter?.secondValue?.value
    val previousProductTypeFilterType = productTypeFilter?.filterType?.value
    val previousInventoryTypeValue = inventoryTypeFilter?.value?.value
    val previousInventoryTypeSecondValue = inventoryTypeFilter?.secondValue?.value
    val previousInventoryTypeFilterType = inventoryTypeFilter?.filterType?.value
    // The product-type restriction applies only to waste selection, and only when positive-stock
    // selection is also on.
    if (isWastePositiveStockInvoiceSelection) {
        applyProductTypeFilter(filter, ProductType.PRODUCT)
    }
    applyProductInventoryTypeFilter(filter, InventoryType.POSITIVE)
    return onDispose {
        viewModel.includeServicesWithInventoryType.value = previousIncludeServicesWithInventoryType
        productTypeFilter?.value?.value = previousProductTypeValue
        productTypeFilter?.secondValue?.value = previousProductTypeSecondValue
        productTypeFilter?.filterType?.value = previousProductTypeFilterType
        inventoryTypeFilter?.value?.value = previousInventoryTypeValue
        inventoryTypeFilter?.secondValue?.value = previousInventoryTypeSecondValue
        inventoryTypeFilter?.filterType?.value = previousInventoryTypeFilterType
    }
}

// Applies the product ids from the route and restores the previous filter on dispose.
private fun DisposableEffectScope.productIdsFilterEffect(
    filter: Map<ProductFilter, FilterMutableItem>,
    routeProductIds: List<Long>,
): DisposableEffectResult {
    val productIdsFilter = filter[ProductFilter.ProductIds]
    // Read before applying the route ids, for the same reason. With an empty id list nothing is
    // applied, so dispose writes back the unchanged values.
    val previousValue = productIdsFilter?.value?.value
    val previousSecondValue = productIdsFilter?.secondValue?.value
    val previousFilterType = productIdsFilter?.filterType?.value
    if (routeProductIds.isNotEmpty()) {
        applyProductIdsFilter(filter, routeProductIds)
    }
    return onDispose {
        productIdsFilter?.value?.value = previousValue
        productIdsFilter?.secondValue?.value = previousSecondValue
        productIdsFilter?.filterType?.value = previousFilterType
    }
}

private fun onSearch(
    filter: Map<ProductFilter, FilterMutableItem>,
    text: String,
    isGroupSearchActive: Boolean,
) {
    applyProductSearch(filter, text, isGroupSearchActive)
}

private fun onGroupSelected(
    filter: Map<ProductFilter, FilterMutableItem>,
    id: Long?,
) {
    // A null id clears the group filter value instead of setting it.
    filter[ProductFilter.GroupId]?.value?.value = id?.toString()
}

private fun onViewTypeChanged(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) {
    // The write runs asynchronously, so the preference may not be stored yet when this function
    // returns. The value is kept as the enum's toString() text.
    coroutineScope.launch {
        preferencesHelper.putString(
            preferencesFKeys = preferencesFKeys,
            value = viewType.toString()
        )
    }
}

private fun onSortChanged(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ProductOrderColumn,
) {
    coroutineScope.launch {
        preferencesHelper.putString(
            preferencesFKeys = preferencesFKeys,
            value = sort.toString()
        )
    }
}

private fun onProductClick(
    isInvoiceSelectionMode: Boolean,
    canOpenProductAccountCard: Boolean,
    businessNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    noAccessToThisSectionString: String,
    invoiceSelectionItems: SnapshotStateMap<Long, ProductItemResponse>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    item: ProductItemResponse,
    submitProductIfNotAlreadySelected: (
        SnapshotStateMap<Long, ProductItemResponse>,
        SnapshotStateList<Long>,
        NavHostController,
        ProductItemResponse,
    ) -> Unit,
) {
    if (!isInvoiceSelectionMode) {
        if (canOpenProductAccountCard) {
            businessNavController.navigate(Routes.ProductView(item.id))
        } else {
            mySnackBar.showWarningSnackbar(
                noAccessToThisSectionString,
                duration = StackedSnackbarDuration.Short
            )
        }
    } else {
        submitProductIfNotAlreadySelected(
            invoiceSelectionItems,
            invoiceSelectionOrder,
            mainNavController,
            item
        )
    }
}

// Edits the given product, or the only selected one when no id is given.
private fun onEdit(
    selectedIds: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    isInvoiceSelectionMode: Boolean,
    id: Long?,
) {
    // An explicit id wins. Otherwise exactly one selected id is required; with zero or several
    // selected, singleOrNull gives null and nothing happens.
    val editId = id ?: selectedIds.singleOrNull()
    editId?.let {
        mainNavController.navigate(
            if (isInvoiceSelectionMode) Routes.DialogOperationProduct(it)
            else Routes.OperationProduct(it)
        )
    }
}

private fun onDelete(
    showDeleteDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    id: Long?,
) {
    showDeleteDialog.value = true
    selectedId.value = id
}

private fun onUpdatePrice(
    selectedIds: SnapshotStateList<Long>,
    mySnackBar: StackedSnakbarHostState,
    noProductSelectedString: String,
    viewModel: ProductViewModel,
    showUpdatePriceSheet: MutableState<Boolean>,
    updateSheetResetKey: MutableIntState,
) {
    if (selectedIds.isEmpty()) {
        mySnackBar.showWarningSnackbar(
            noProductSelectedString,
            duration = StackedSnackbarDuration.Short
        )
    } else {
        // Bump the key and clear the previous bulk update before opening the sheet, so it never
        // starts with state left over from an earlier run.
        updateSheetResetKey.intValue = updateSheetResetKey.intValue + 1
        viewModel.clearProductBulkPriceUpdate()
        showUpdatePriceSheet.value = true
    }
}

// At most five products can be pinned at once.
private fun onPin(
    productList: LazyPagingItems<ProductItemResponse>,
    mySnackBar: StackedSnakbarHostState,
    maxPinLimitReachedString: String,
    viewModel: ProductViewModel,
    product: ProductItemResponse,
) {
    // itemSnapshotList.items holds only loaded, non-placeholder items, so pinned products outside
    // the loaded pages are not counted. Example: with five pinned items loaded, pinning a sixth
    // shows the warning.
    val pinnedCount = productList.itemSnapshotList.items.count { it.isPinned }
    // An already pinned product skips the limit check and is always passed to pinProduct.
    if (!product.isPinned && pinnedCount >= 5) {
        mySnackBar.showWarningSnackbar(
            maxPinLimitReachedString,
            duration = StackedSnackbarDuration.Short
        )
    } else {
        viewModel.pinProduct(product.id)
    }
}

private fun onUnpin(viewModel: ProductViewModel, product: ProductItemResponse) {
    viewModel.unpinProduct(product.id)
}

private fun onShowProduct(viewModel: ProductViewModel, product: ProductItemResponse) {
    viewModel.showProduct(product.id)
}

private fun onHideProduct(viewModel: ProductViewModel, product: ProductItemResponse) {
    viewModel.hideProduct(product.id)
}

private fun onShowProducts(viewModel: ProductViewModel, productIds: Collection<Long>) {
    viewModel.showProducts(productIds)
}

private fun onHideProducts(viewModel: ProductViewModel, productIds: Collection<Long>) {
    viewModel.hideProducts(productIds)
}

private fun onIncludeHiddenChanged(
    selectedIds: SnapshotStateList<Long>,
    viewModel: ProductViewModel,
    includeHidden: Boolean,
) {
    // The selection is cleared on every toggle of the hidden-products setting, before the new
    // value is stored.
    selectedIds.clear()
    viewModel.includeHiddenProducts.value = includeHidden
}

// Copies the chosen filter values and re-applies the filters forced by the invoice selection.
private fun onFilterApplied(
    isWastePositiveStockInvoiceSelection: Boolean,
    filter: Map<ProductFilter, FilterMutableItem>,
    isPositiveStockInvoiceSelection: Boolean,
    filterValues: Map<Filter, FilterMutableItem>,
) {
    // Chosen values are copied first, and the forced filters are re-applied after them, so the
    // user's choice can never remove the invoice-selection restrictions. Filter names with no
    // entry in the map are ignored.
    filterValues.forEach { (name, filterValue) ->
        filter[name]?.value?.value = filterValue.value?.value
        filter[name]?.secondValue?.value = filterValue.secondValue?.value
        filter[name]?.filterType?.value = filterValue.filterType?.value
    }
    if (isWastePositiveStockInvoiceSelection) {
        applyProductTypeFilter(filter, ProductType.PRODUCT)
    }
    if (isPositiveStockInvoiceSelection) {
        applyProductInventoryTypeFilter(filter, InventoryType.POSITIVE)
    }
}

private fun onPrint(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    viewModel: ProductViewModel,
    selectedIds: SnapshotStateList<Long>,
    type: PrintType,
    pType: PageType,
    printColumnList: List<ProductPrintColumn>,
) {
    // Both print and page type are recorded before the print request, and the request runs with
    // the current selection.
    printType.value = type
    pageType.value = pType
    viewModel.productPrint(pType, printColumnList, selectedIds)
}
