package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * DebtorsTransactionsLoader - Marks the debtors transactions state as loading when collection starts
 */
class DebtorsTransactionsLoader(
    private val viewModel: OperationBalanceViewModel
) {
    /**
     * Marks debtors as Loading before data arrives; the debtors collector then overwrites this
     * with real results.
     */
    suspend operator fun invoke(collector: FlowCollector<State<OperationBalanceDataResponse>>) {
        viewModel.debtorsTransactionsState.value = State.Loading
    }
}
