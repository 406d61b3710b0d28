/*
 * Stores each emitted State holding the list of other-account items in
 * productOtherAccountListData, so the latest emission always wins; an empty list is stored like
 * any other.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductOtherAccountItemResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class ProductOtherAccountsCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<List<ProductOtherAccountItemResponse>>> {

    override suspend fun emit(value: State<List<ProductOtherAccountItemResponse>>) {
        viewModel.productOtherAccountListData.value = value
    }
}
