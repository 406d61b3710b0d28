package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.InvoiceProductItemResponse
import com.garvatia.aino.data.model.InvoiceProductListRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Only invoiceId is checked here, and the whole request goes to the repository.
 */
private suspend fun FlowCollector<PagingData<InvoiceProductItemResponse>>.emitInvoiceProductList(
    viewModel: InvoiceViewModel,
    request: InvoiceProductListRequest,
) {
    // Without an invoice id there is nothing to load, so an empty page is emitted.
    val source = if (request.invoiceId == null) {
        flowOf(PagingData.empty())
    } else {
        viewModel.invoiceRepository.getInvoiceProductList(request)
    }

    // Returns only after the chosen flow completes.
    emitAll(source)
}
