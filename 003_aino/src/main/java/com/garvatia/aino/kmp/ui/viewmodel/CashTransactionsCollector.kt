package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * CashTransactionsCollector - Publishes each collected cash transactions state to the view model
 */
class CashTransactionsCollector(
    private val viewModel: OperationBalanceViewModel
) : FlowCollector<State<OperationBalanceDataResponse>> {
    /**
     * Every cash emission, including errors or repeats, replaces the current value, so the latest
     * one is shown.
     */
    override suspend fun emit(state: State<OperationBalanceDataResponse>) {
        viewModel.cashTransactionsState.value = state
    }
}
