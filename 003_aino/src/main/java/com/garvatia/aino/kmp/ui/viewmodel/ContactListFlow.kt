/*
 * Relays paged contacts for a ContactListRequest from the view model's contactRepository into the
 * given collector, changing no view model state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactListRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ContactListFlow(private val viewModel: ContactViewModel) {

    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ContactItemResponse>>,
        parameters: ContactListRequest
    ) {
        // Each PagingData the repository flow yields passes through unchanged.
        return collector.emitAll(
            viewModel.contactRepository.getContactData(parameters)
        )
    }
}
