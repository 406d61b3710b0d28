package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class ProductPriceListCollector(
    private val viewModel: ContactViewModel
) : FlowCollector<State<ProductPriceListDataResponse>> {
    override suspend fun emit(value: State<ProductPriceListDataResponse>) {
        viewModel.productPriceListData.value = value
        // Items update only on Success, so other states keep the previous items.
        if (value is State.Success) {
            // Null data yields an empty item list.
            viewModel.setProductPriceListItems(value.data?.productPriceList.orEmpty())
        }
    }
}
