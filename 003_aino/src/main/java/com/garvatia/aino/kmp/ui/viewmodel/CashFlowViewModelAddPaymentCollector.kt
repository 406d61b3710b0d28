/*
 * Routes add-payment results from a flow into the view model's addPaymentData holder.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class CashFlowViewModelAddPaymentCollector(
    private val viewModel: CashFlowViewModel
) : FlowCollector<State<IdResponse>> {

    /**
     * Nothing is filtered: every state, including repeats, overwrites the previously stored one.
     */
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.addPaymentData.value = value
    }
}
