/*
 * Routes delete results, carried as State<String>, into deleteCashFlowData; each emitted state
 * overwrites the previous one.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class CashFlowViewModelDeleteCashFlowCollector(
    private val viewModel: CashFlowViewModel
) : FlowCollector<State<String>> {

    override suspend fun emit(value: State<String>) {
        viewModel.deleteCashFlowData.value = value
    }
}
