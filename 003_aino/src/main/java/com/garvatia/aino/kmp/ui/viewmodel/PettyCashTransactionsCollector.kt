/*
 * Copies each state from a flow of operation balance data into the view model's petty cash
 * property as it arrives.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/** Stores each emitted state in [OperationBalanceViewModel.pettyCashTransactionsState]. */
private class PettyCashTransactionsCollector<T>(
    private val viewModel: OperationBalanceViewModel,
) : FlowCollector<State<OperationBalanceDataResponse>> {
    /**
     * Nothing is merged or compared; the property always holds the latest emission, whatever kind
     * of state it is.
     */
    override suspend fun emit(value: State<OperationBalanceDataResponse>) {
        viewModel.pettyCashTransactionsState.value = value
    }
}
