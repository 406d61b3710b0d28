/*
 * Fans one combined operation response out into the view model's separate invoice detail, product
 * list and price list states, so that observers of each state update from a single fetch. Error
 * and Empty reach all three states, while Loading is recorded only on the combined state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.InvoiceOperationDataResponse
import com.garvatia.aino.data.model.InvoiceProductListDataResponse
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class InvoiceOperationDataCollector(
    private val viewModel: InvoiceViewModel,
    private val invoiceId: Long,
) : FlowCollector<State<InvoiceOperationDataResponse>> {
    override suspend fun emit(value: State<InvoiceOperationDataResponse>) {
        // The combined state is set first, for every variant including Loading.
        viewModel.invoiceOperationData.value = value
        // Spread the combined operation response over the individual states
        when (value) {
            is State.Success -> {
                // A success with null data leaves the three individual states unchanged.
                value.data?.let { response ->
                    viewModel.invoiceDetailData.value = State.Success(response.invoice, value.status)
                    // Each spread success keeps the status of the combined response.
                    viewModel.operationInvoiceProductListData.value = State.Success(InvoiceProductListDataResponse(response.invoiceProductList), value.status)
                    viewModel.productPriceListData.value = State.Success(ProductPriceListDataResponse(response.productPriceList), value.status)
                    viewModel.setProductPriceListItems(response.productPriceList)
                    // Only the invoice part is cached, under the same key InvoiceDetailCollector
                    // writes.
                    viewModel.invoiceDetailCache.put(invoiceId, response.invoice)
                }
            }

            is State.Error -> {
                viewModel.invoiceDetailData.value = State.Error(value.error)
                viewModel.operationInvoiceProductListData.value = State.Error(value.error)
                viewModel.productPriceListData.value = State.Error(value.error)
            }

            State.Empty -> {
                viewModel.invoiceDetailData.value = State.Empty
                viewModel.operationInvoiceProductListData.value = State.Empty
                viewModel.productPriceListData.value = State.Empty
            }

            // setOperationDataLoading sets all four states to Loading on its own.
            State.Loading -> Unit
        }
    }
}
