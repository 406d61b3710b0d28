package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * CreditorsTransactionsCollector - Publishes each collected creditors transactions state to the view model
 */
class CreditorsTransactionsCollector(
    private val viewModel: OperationBalanceViewModel
) : FlowCollector<State<OperationBalanceDataResponse>> {
    /**
     * Writes every creditors emission straight to the view model, so a later state replaces any
     * earlier one.
     */
    override suspend fun emit(state: State<OperationBalanceDataResponse>) {
        viewModel.creditorsTransactionsState.value = state
    }
}
