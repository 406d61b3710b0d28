package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.InvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceListRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Body of the latest-only transform: forwards the repository's paging flow for each new request. */
class InvoiceDataPagingTransform(
    private val viewModel: InvoiceViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<InvoiceItemResponse>>,
        request: InvoiceListRequest,
    ) {
        val flow = viewModel.invoiceRepository.getInvoiceData(request)
        // emitAll suspends until the repository flow completes, so this call stays active until
        // that flow ends or is cancelled.
        collector.emitAll(flow)
    }
}
