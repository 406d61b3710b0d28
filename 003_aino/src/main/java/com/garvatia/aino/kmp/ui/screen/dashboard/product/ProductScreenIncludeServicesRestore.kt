/*
 * On dispose, sets the view model's include-services-with-inventory-type flag back to the value
 * captured when this result was created.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.DisposableEffectResult

import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel

internal class ProductScreenIncludeServicesRestore(
    private val viewModel: ProductViewModel,
    private val previousIncludeServicesWithInventoryType: Boolean
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.includeServicesWithInventoryType.value =
            previousIncludeServicesWithInventoryType
    }
}
