package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * CashTransactionsLoader - Marks the cash transactions state as loading when collection starts
 */
class CashTransactionsLoader(
    private val viewModel: OperationBalanceViewModel
) {
    /**
     * The collector argument goes unread here; the only effect is setting the cash state to
     * Loading.
     */
    suspend operator fun invoke(collector: FlowCollector<State<OperationBalanceDataResponse>>) {
        viewModel.cashTransactionsState.value = State.Loading
    }
}
