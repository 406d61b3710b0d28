package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * BankTransactionsLoader - Marks the bank transactions state as loading when collection starts
 */
class BankTransactionsLoader(
    private val viewModel: OperationBalanceViewModel
) {
    /**
     * Takes a collector so it fits where a FlowCollector receiver block is expected; only the bank
     * state changes here.
     */
    suspend operator fun invoke(collector: FlowCollector<State<OperationBalanceDataResponse>>) {
        viewModel.bankTransactionsState.value = State.Loading
    }
}
