/*
 * Forwards the repository's paged product-invoice stream for a contact into the receiving flow
 * collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactProductInvoiceItemResponse
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<PagingData<ContactProductInvoiceItemResponse>>.contactProductInvoiceListLatest(
    viewModel: ContactViewModel, request: ContactProductInvoiceListRequest
) {
    // Pages are passed on unchanged, and this call suspends until the repository flow completes.
    emitAll(viewModel.invoiceRepository.getContactProductInvoiceList(request = request))
}
