/*
 * Loads a paged product draft list. It zeroes the draft input and output totals in viewTotals,
 * then relays the repository's PagingData while a per-request updater callback writes figures
 * back.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.ProductDraftItemResponse
import com.garvatia.aino.data.model.ProductDraftListRequest

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ProductDraftFlow(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ProductDraftItemResponse>>, request: ProductDraftListRequest
    ) {
        // Must come before emitAll, which suspends for the whole flow. Only the two draft fields
        // are replaced.
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            draftInput = Decimal.ZERO,
            draftOutput = Decimal.ZERO
        )

        // A new ProductDraftTotalsUpdater with the view model is built for each request.
        collector.emitAll(
            viewModel.productRepository.getProductDraftList(request, ProductDraftTotalsUpdater(viewModel)::update)
        )
    }
}
