/*
 * Copies each state from a flow of receivable documents balance data into the view model's
 * receivable documents property, replacing the previous value on every emission.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ReceivableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/** Stores each emitted state in [OperationBalanceViewModel.receivableDocsTransactionsState]. */
private class ReceivableDocumentsTransactionsCollector<T>(
    private val viewModel: OperationBalanceViewModel,
) : FlowCollector<State<ReceivableDocumentsBalanceDataResponse>> {
    /**
     * The value is stored as received, so a loading, error or success state from the flow all
     * overwrite earlier data.
     */
    override suspend fun emit(value: State<ReceivableDocumentsBalanceDataResponse>) {
        viewModel.receivableDocsTransactionsState.value = value
    }
}
