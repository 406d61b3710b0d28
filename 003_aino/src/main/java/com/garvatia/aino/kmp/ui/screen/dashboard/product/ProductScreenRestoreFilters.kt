/*
 * Writes captured state back when its Compose effect is disposed: first the view model's
 * include-services flag, then the product-type filter, then the inventory-type filter. Each
 * filter's value, second value and filter type are written back separately. A null filter or a
 * null holder skips that write.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.DisposableEffectResult

import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel

internal class ProductScreenRestoreFilters(
    private val viewModel: ProductViewModel,
    private val previousIncludeServicesWithInventoryType: Boolean,
    private val productTypeFilter: FilterMutableItem?,
    private val previousProductTypeValue: String?,
    private val previousProductTypeSecondValue: String?,
    private val previousProductTypeFilterType: FilterType?,
    private val inventoryTypeFilter: FilterMutableItem?,
    private val previousInventoryTypeValue: String?,
    private val previousInventoryTypeSecondValue: String?,
    private val previousInventoryTypeFilterType: FilterType?
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.includeServicesWithInventoryType.value = previousIncludeServicesWithInventoryType
        productTypeFilter?.value?.value = previousProductTypeValue
        productTypeFilter?.secondValue?.value = previousProductTypeSecondValue
        // The filter type is only reassigned when a previous type was captured. A null capture
        // keeps the current type.
        previousProductTypeFilterType?.let { productTypeFilter!!.filterType.value = it }
        inventoryTypeFilter?.value?.value = previousInventoryTypeValue
        inventoryTypeFilter?.secondValue?.value = previousInventoryTypeSecondValue
        // The same rule applies to the inventory-type filter's type.
        previousInventoryTypeFilterType?.let { inventoryTypeFilter!!.filterType.value = it }
    }
}
