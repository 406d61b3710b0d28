/*
 * Publishes each state of a document view detail flow and, on success with data, stores the
 * response in a cache under the document id given at construction.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Önce durumu yazar, yalnızca başarıda gelen veriyi önbelleğe koyar.
 */
internal class DocumentViewDetailCollector(
    private val viewModel: DocumentViewModel,
    private val documentId: Long,
) : FlowCollector<State<DocumentItemResponse>> {
    override suspend fun emit(value: State<DocumentItemResponse>) {
        // The state is written before caching, so observers see every state, including states that
        // never reach the cache.
        viewModel.documentViewDetailData.value = value
        // Loading and other non-success states leave any earlier cached entry for this id in
        // place, and a success with null data caches nothing.
        if (value is State.Success) {
            // A later success for the same id replaces the cached response.
            value.data?.let { response -> viewModel.documentViewDetailCache[documentId] = response }
        }
    }
}
