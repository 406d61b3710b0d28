/*
 * Pushes each state from a flow of other-balance data into the view model's other equity property.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OtherBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/** Stores each emitted state in [OperationBalanceViewModel.otherEquityTransactionsState]. */
private class OtherEquityTransactionsCollector<T>(
    private val viewModel: OperationBalanceViewModel,
) : FlowCollector<State<OtherBalanceDataResponse>> {
    /**
     * The most recent emission always wins, because each call assigns the property without
     * checking what it already held.
     */
    override suspend fun emit(value: State<OtherBalanceDataResponse>) {
        viewModel.otherEquityTransactionsState.value = value
    }
}
