/*
 * Mirrors each emitted invoice detail state into invoiceDetailData and, when a success carries
 * data, stores the response in invoiceDetailCache under this collector's invoiceId.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class InvoiceDetailCollector(
    private val viewModel: InvoiceViewModel,
    private val invoiceId: Long,
) : FlowCollector<State<InvoiceDetailResponse>> {
    override suspend fun emit(value: State<InvoiceDetailResponse>) {
        viewModel.invoiceDetailData.value = value
        if (value is State.Success) {
            // A success with null data still updates the state but writes no cache entry.
            value.data?.let { response ->
                viewModel.invoiceDetailCache.put(invoiceId, response)
            }
        }
    }
}
