package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * DebtorsTransactionsCollector - Publishes each collected debtors transactions state to the view model
 */
class DebtorsTransactionsCollector(
    private val viewModel: OperationBalanceViewModel
) : FlowCollector<State<OperationBalanceDataResponse>> {
    /**
     * The last debtors emission wins, as each call replaces whatever state was held before,
     * Loading included.
     */
    override suspend fun emit(state: State<OperationBalanceDataResponse>) {
        viewModel.debtorsTransactionsState.value = state
    }
}
