/*
 * Loads a paged product transaction list. It zeroes the transaction input and output totals in
 * viewTotals, then relays the repository flow. Unlike the other flows, it passes the updater
 * object itself rather than a method reference.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.ProductTransactionItemResponse
import com.garvatia.aino.data.model.ProductTransactionListRequest

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ProductTransactionFlow(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ProductTransactionItemResponse>>,
        request: ProductTransactionListRequest
    ) {
        // The reset must precede emitAll so the figures from an earlier request are cleared before
        // new pages arrive.
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            transactionInput = Decimal.ZERO,
            transactionOutput = Decimal.ZERO
        )

        // A new ProductTotalsUpdater with the view model is built for every call.
        collector.emitAll(
            viewModel.productRepository.getProductTransactionList(
                request,
                ProductTotalsUpdater(viewModel)
            )
        )
    }
}
