package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * BankTransactionsCollector - Publishes each collected bank transactions state to the view model
 */
class BankTransactionsCollector(
    private val viewModel: OperationBalanceViewModel
) : FlowCollector<State<OperationBalanceDataResponse>> {
    /**
     * Each emission overwrites the previous value, so the earlier Loading or an older bank result
     * is replaced.
     */
    override suspend fun emit(state: State<OperationBalanceDataResponse>) {
        viewModel.bankTransactionsState.value = state
    }
}
