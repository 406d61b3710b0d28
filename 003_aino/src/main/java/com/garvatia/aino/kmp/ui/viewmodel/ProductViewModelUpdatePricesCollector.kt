/*
 * Stores each collected State<Unit> in the view model's productBulkPriceUpdateData, and each
 * emission overwrites the previous one.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ProductViewModelUpdatePricesCollector(
    private val viewModel: ProductViewModel,
) : FlowCollector<State<Unit>> {
    override suspend fun emit(value: State<Unit>) {
        with(viewModel) {
            productBulkPriceUpdateData.value = value
        }
    }
}
