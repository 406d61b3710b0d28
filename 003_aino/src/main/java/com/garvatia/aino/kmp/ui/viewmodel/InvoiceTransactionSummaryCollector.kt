/*
 * Mirrors each transaction summary state into invoiceTransactionSummaryData and caches successful
 * responses in invoiceTransactionSummaryCache, keyed by invoiceId.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.InvoiceTransactionSummaryResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class InvoiceTransactionSummaryCollector(
    private val viewModel: InvoiceViewModel,
    private val invoiceId: Long,
) : FlowCollector<State<InvoiceTransactionSummaryResponse>> {
    override suspend fun emit(value: State<InvoiceTransactionSummaryResponse>) {
        viewModel.invoiceTransactionSummaryData.value = value
        if (value is State.Success) {
            // A success with null data updates the state but adds no cache entry, so any earlier
            // entry for this invoice stays.
            value.data?.let { response ->
                viewModel.invoiceTransactionSummaryCache.put(invoiceId, response)
            }
        }
    }
}
