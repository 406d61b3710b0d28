package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * CreditorsTransactionsLoader - Marks the creditors transactions state as loading when collection starts
 */
class CreditorsTransactionsLoader(
    private val viewModel: OperationBalanceViewModel
) {
    /**
     * Sets the creditors state to Loading at the start; nothing is sent through the collector
     * parameter.
     */
    suspend operator fun invoke(collector: FlowCollector<State<OperationBalanceDataResponse>>) {
        viewModel.creditorsTransactionsState.value = State.Loading
    }
}
