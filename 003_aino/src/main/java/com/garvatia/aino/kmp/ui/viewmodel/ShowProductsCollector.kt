/*
 * Copies each emitted State straight into the view model's showProductData state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

class ShowProductsCollector(private val viewModel: ProductViewModel) : FlowCollector<State<Unit>> {
    override suspend fun emit(value: State<Unit>) {
        viewModel.showProductData.value = value
    }
}
