/*
 * Forwards every state from an upstream flow of collecting documents balance data into the view
 * model's collectingDocsTransactionsState.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CollectingDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * CollectingDocumentsTransactionsCollector - Publishes each collected collecting documents transactions state to the view model
 */
class CollectingDocumentsTransactionsCollector(
    private val viewModel: OperationBalanceViewModel
) : FlowCollector<State<CollectingDocumentsBalanceDataResponse>> {
    /**
     * Every state, including State.Loading, is stored unchanged, with no filtering or mapping.
     */
    override suspend fun emit(state: State<CollectingDocumentsBalanceDataResponse>) {
        // Each assignment replaces the previous value, so only the latest emission is kept.
        viewModel.collectingDocsTransactionsState.value = state
    }
}
