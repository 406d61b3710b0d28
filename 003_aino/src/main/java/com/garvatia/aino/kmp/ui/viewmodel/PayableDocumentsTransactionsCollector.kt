/*
 * Copies each state from a flow of payable documents balance data into the view model's payable
 * documents property as it arrives.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.PayableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/** Stores each emitted state in [OperationBalanceViewModel.payableDocsTransactionsState]. */
private class PayableDocumentsTransactionsCollector<T>(
    private val viewModel: OperationBalanceViewModel,
) : FlowCollector<State<PayableDocumentsBalanceDataResponse>> {
    /**
     * Each emission is assigned unchanged, so a failure state replaces earlier data just as a
     * success does.
     */
    override suspend fun emit(value: State<PayableDocumentsBalanceDataResponse>) {
        viewModel.payableDocsTransactionsState.value = value
    }
}
