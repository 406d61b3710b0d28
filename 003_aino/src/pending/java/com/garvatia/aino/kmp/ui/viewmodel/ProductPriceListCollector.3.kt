package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class ProductPriceListCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<ProductPriceListDataResponse>> {

    override suspend fun emit(value: State<ProductPriceListDataResponse>) {
        // The raw state is published first, so observers see every emission.
        viewModel.productPriceListData.value = value

        // Items change only on success; null data or a null list becomes an empty list.
        if (value is State.Success) {
            viewModel.setProductPriceListItems(
                value.data?.productPriceList ?: emptyList()
            )
        }
    }
}
