/*
 * Pushes each state from a flow of other-balance data into the view model's other assets property.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OtherBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/** Stores each emitted state in [OperationBalanceViewModel.otherAssetsTransactionsState]. */
private class OtherAssetsTransactionsCollector<T>(
    private val viewModel: OperationBalanceViewModel,
) : FlowCollector<State<OtherBalanceDataResponse>> {
    /**
     * Only the other assets property changes; the equity and liabilities properties take the same
     * response type but are left alone.
     */
    override suspend fun emit(value: State<OtherBalanceDataResponse>) {
        viewModel.otherAssetsTransactionsState.value = value
    }
}
