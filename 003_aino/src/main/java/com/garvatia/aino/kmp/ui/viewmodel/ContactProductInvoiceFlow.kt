/*
 * Relays paged contact-product invoice results into a caller's flow collector. invoke suspends
 * while emitAll forwards each PagingData from the view model's invoice repository, and it leaves
 * the totals untouched.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.ContactProductInvoiceItemResponse
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ContactProductInvoiceFlow(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ContactProductInvoiceItemResponse>>,
        request: ContactProductInvoiceListRequest
    ) {
        collector.emitAll(viewModel.invoiceRepository.getContactProductInvoiceList(request))
    }
}
