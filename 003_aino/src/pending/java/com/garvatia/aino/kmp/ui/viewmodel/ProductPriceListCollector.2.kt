package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ProductPriceListCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<ProductPriceListDataResponse>> {
    override suspend fun emit(value: State<ProductPriceListDataResponse>) {
        viewModel.productPriceListData.value = value
        // A Success with null data clears the items to an empty list; other states keep the
        // previous items.
        if (value is State.Success) {
            viewModel.productPriceListItems = value.data?.productPriceList.orEmpty()
        }
    }
}
