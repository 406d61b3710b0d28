/*
 * Forwards paged contact drafts from the view model's contactRepository into a caller-supplied
 * collector, with one request per invoke call.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactDraftItemResponse
import com.garvatia.aino.data.model.ContactDraftListRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ContactDraftFlow(private val viewModel: ContactViewModel) {

    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ContactDraftItemResponse>>,
        request: ContactDraftListRequest
    ) {
        // emitAll re-emits each PagingData from the repository flow unchanged and suspends while
        // collecting it.
        return collector.emitAll(
            viewModel.contactRepository.getContactDraftList(request)
        )
    }
}
