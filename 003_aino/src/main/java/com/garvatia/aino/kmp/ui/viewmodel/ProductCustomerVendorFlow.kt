/*
 * Starts a paged customer/vendor list for a product. It first clears the customer/vendor figures
 * in the view model's shared viewTotals state. It then relays the repository's PagingData flow to
 * the collector, passing an update callback that the repository can call to write figures back
 * into that same state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.ProductCustomerVendorItemResponse
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ProductCustomerVendorFlow(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ProductCustomerVendorItemResponse>>,
        request: ProductCustomerVendorListRequest
    ) {
        // copy keeps every other total as it is. The reset runs before emitAll because emitAll
        // suspends until the repository flow ends, so a later reset would wipe figures already
        // written for this request.
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            customerVendorPurchaseAmount = Decimal.ZERO,
            customerVendorSaleAmount = Decimal.ZERO,
            customerVendorPurchaseTotal = Decimal.ZERO,
            customerVendorSaleTotal = Decimal.ZERO
        )

        // Each request gets its own ProductCustomerVendorTotalsUpdater bound to the view model.
        collector.emitAll(
            viewModel.productRepository.getProductCustomerVendorList(
                request,
                ProductCustomerVendorTotalsUpdater(viewModel)::update
            )
        )
    }
}
