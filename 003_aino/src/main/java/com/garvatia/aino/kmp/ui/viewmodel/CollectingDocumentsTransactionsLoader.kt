package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CollectingDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * CollectingDocumentsTransactionsLoader - Marks the collecting documents transactions state as loading when collection starts
 */
class CollectingDocumentsTransactionsLoader(
    private val viewModel: OperationBalanceViewModel
) {
    /**
     * Runs before the first collecting documents result, so the view sees Loading until the
     * collector publishes data.
     */
    suspend operator fun invoke(collector: FlowCollector<State<CollectingDocumentsBalanceDataResponse>>) {
        viewModel.collectingDocsTransactionsState.value = State.Loading
    }
}
