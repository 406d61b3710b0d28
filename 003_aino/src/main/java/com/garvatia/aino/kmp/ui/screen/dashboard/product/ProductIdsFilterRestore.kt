/*
 * Writes captured values back into a product-ids filter when its Compose effect is disposed. A
 * null filter or a null holder skips that write.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.DisposableEffectResult

import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem

internal class ProductIdsFilterRestore(
    private val productIdsFilter: FilterMutableItem?,
    private val previousValue: String?,
    private val previousSecondValue: String?,
    private val previousFilterType: FilterType?
) : DisposableEffectResult {
    override fun dispose() {
        productIdsFilter?.value?.value = previousValue
        productIdsFilter?.secondValue?.value = previousSecondValue
        // A null previous filter type leaves the current filter type untouched instead of clearing
        // it.
        previousFilterType?.let { productIdsFilter!!.filterType.value = it }
    }
}
