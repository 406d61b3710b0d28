/*
 * Forwards each emitted state unchanged into the same detail holder the detail collector writes,
 * without caching, so it replaces whatever detail was shown.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class CashFlowOperationDataCollector(
    private val viewModel: CashFlowViewModel
) : FlowCollector<State<CashFlowDetailsDataResponse>> {
    override suspend fun emit(state: State<CashFlowDetailsDataResponse>) {
        viewModel.cashFlowDetailData.value = state
    }
}
