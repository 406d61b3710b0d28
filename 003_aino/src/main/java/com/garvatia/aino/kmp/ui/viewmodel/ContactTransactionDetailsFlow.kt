/*
 * Relays paged transaction detail rows into a caller's collector. It takes the same
 * ContactTransactionListRequest type as the transaction list but leaves viewTotals untouched.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactTransactionDetailsItemResponse
import com.garvatia.aino.data.model.ContactTransactionListRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ContactTransactionDetailsFlow(private val viewModel: ContactViewModel) {

    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ContactTransactionDetailsItemResponse>>,
        request: ContactTransactionListRequest
    ) {
        // Nothing is transformed, so each PagingData goes straight through.
        return collector.emitAll(
            viewModel.contactRepository.getContactTransactionDetailsList(request)
        )
    }
}
