/*
 * Pushes each state from a flow of other-balance data into the view model's other liabilities
 * property, one assignment per emission.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OtherBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/** Stores each emitted state in [OperationBalanceViewModel.otherLiabilitiesTransactionsState]. */
private class OtherLiabilitiesTransactionsCollector<T>(
    private val viewModel: OperationBalanceViewModel,
) : FlowCollector<State<OtherBalanceDataResponse>> {
    /**
     * Only the liabilities property changes, even though the assets and equity collectors receive
     * the same response type.
     */
    override suspend fun emit(value: State<OtherBalanceDataResponse>) {
        viewModel.otherLiabilitiesTransactionsState.value = value
    }
}
