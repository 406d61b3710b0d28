package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CapitalBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * CapitalTransactionsLoader - Marks the capital transactions state as loading when collection starts
 */
class CapitalTransactionsLoader(
    private val viewModel: OperationBalanceViewModel
) {
    /**
     * Sets Loading before any capital data arrives; the matching collector later replaces it with
     * the first emitted state.
     */
    suspend operator fun invoke(collector: FlowCollector<State<CapitalBalanceDataResponse>>) {
        viewModel.capitalTransactionsState.value = State.Loading
    }
}
