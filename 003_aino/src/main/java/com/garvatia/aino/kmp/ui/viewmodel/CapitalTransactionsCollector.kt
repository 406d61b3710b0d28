package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CapitalBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * CapitalTransactionsCollector - Publishes each collected capital transactions state to the view model
 */
class CapitalTransactionsCollector(
    private val viewModel: OperationBalanceViewModel
) : FlowCollector<State<CapitalBalanceDataResponse>> {
    /**
     * The last emitted capital state always wins, since every emission writes straight over the
     * prior value.
     */
    override suspend fun emit(state: State<CapitalBalanceDataResponse>) {
        viewModel.capitalTransactionsState.value = state
    }
}
