/*
 * Routes add-receive results from a flow into the view model's addReceiveData holder.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class CashFlowViewModelAddReceiveCollector(
    private val viewModel: CashFlowViewModel
) : FlowCollector<State<IdResponse>> {

    /**
     * Nothing is filtered: every state, including repeats, overwrites the previously stored one.
     */
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.addReceiveData.value = value
    }
}
