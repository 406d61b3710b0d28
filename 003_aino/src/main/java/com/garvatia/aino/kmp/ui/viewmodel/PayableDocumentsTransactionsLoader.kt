/*
 * Resets the payable documents property to loading, the same property its collector writes.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

/** Sets [OperationBalanceViewModel.payableDocsTransactionsState] to [State.Loading]. */
private class PayableDocumentsTransactionsLoader(
    private val viewModel: OperationBalanceViewModel,
) {
    /**
     * Order matters: Loading written after a collected result replaces that result.
     */
    suspend fun run() {
        viewModel.payableDocsTransactionsState.value = State.Loading
    }
}
