/*
 * Receives lock-change results and mirrors each one into changeDocumentLockData, first evicting
 * cached details for the request's documents when the change succeeds.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class ChangeDocumentLockStateCollector(
    private val documentMultiIdBooleanRequest: DocumentLockRequest,
    private val viewModel: DocumentViewModel
) : FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        if (value is State.Success) {
            // Drop cached details of the affected documents
            documentMultiIdBooleanRequest.list.mapNotNull { it.documentId }.forEach { id ->
                viewModel.documentViewDetailCache.remove(id)
            }
        }
        // Set only after the eviction, so code reacting to success cannot read stale cached
        // details; entries with a null documentId are skipped, and non-success values leave the
        // cache untouched.
        viewModel.changeDocumentLockData.value = value
    }
}
