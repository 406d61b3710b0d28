/*
 * Forwards paged product data from the view model's product repository, built from the given
 * request parameters, straight to the collector without touching any shared state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductListRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ProductDataFlow(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ProductItemResponse>>,
        parameters: ProductListRequest
    ) {
        collector.emitAll(viewModel.productRepository.getProductData(parameters))
    }
}
