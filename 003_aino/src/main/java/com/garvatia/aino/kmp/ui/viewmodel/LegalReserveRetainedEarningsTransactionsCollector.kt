/*
 * Bridges a flow of legal reserve and retained earnings balance states to one view-model property,
 * overwriting that property on every emission.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/** Stores each emitted state in [OperationBalanceViewModel.legalReserveRetainedEarningsTransactionsState]. */
private class LegalReserveRetainedEarningsTransactionsCollector<T>(
    private val viewModel: OperationBalanceViewModel,
) : FlowCollector<State<LegalReserveRetainedEarningsBalanceDataResponse>> {
    /**
     * No filtering or comparison happens here, so a repeated state, or a loading state emitted
     * after data, still replaces whatever the property held.
     */
    override suspend fun emit(value: State<LegalReserveRetainedEarningsBalanceDataResponse>) {
        viewModel.legalReserveRetainedEarningsTransactionsState.value = value
    }
}
