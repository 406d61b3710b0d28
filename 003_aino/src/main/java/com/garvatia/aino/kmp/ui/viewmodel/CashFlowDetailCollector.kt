/*
 * Forwards each emitted detail state to the view model's detail holder, and caches successful
 * details under the constructor's cash flow id.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class CashFlowDetailCollector(
    private val viewModel: CashFlowViewModel,
    private val cashFlowId: Long
) : FlowCollector<State<CashFlowDetailsDataResponse>> {
    override suspend fun emit(state: State<CashFlowDetailsDataResponse>) {
        viewModel.cashFlowDetailData.value = state
        if (state is State.Success) {
            // A success carrying null data is still shown but never cached.
            val detail = state.data ?: return
            viewModel.cashFlowDetailCache[cashFlowId] = detail
        }
    }
}
