/*
 * Stores each emitted unit-list State in productUnitData and, for successful results, also passes
 * the units to the view model's suggestions.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductUnitListResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class ProductUnitsCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<ProductUnitListResponse>> {

    override suspend fun emit(value: State<ProductUnitListResponse>) {
        viewModel.productUnitData.value = value

        // Suggestions are refreshed only on Success, so Loading or any other state leaves the
        // previous suggestions in place.
        if (value is State.Success) {
            viewModel.setProductUnitSuggestions(value.data)
        }
    }
}
