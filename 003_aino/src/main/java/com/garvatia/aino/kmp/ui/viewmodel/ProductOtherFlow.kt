package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.ProductOtherItemResponse
import com.garvatia.aino.data.model.ProductOtherListRequest

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ProductOtherFlow(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ProductOtherItemResponse>>, request: ProductOtherListRequest
    ) {
        // Resets the debtor and creditor totals before any page arrives, keeping the other totals
        // unchanged.
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            otherDebtor = Decimal.ZERO,
            otherCreditor = Decimal.ZERO
        )

        // A new ProductOtherTotalsUpdater with the view model is built for each request.
        collector.emitAll(
            viewModel.productRepository.getProductOtherList(request, ProductOtherTotalsUpdater(viewModel)::update)
        )
    }
}
