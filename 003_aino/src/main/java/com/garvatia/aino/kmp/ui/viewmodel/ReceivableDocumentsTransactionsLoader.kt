/*
 * Resets the receivable documents property to loading; its collector writes the same property
 * afterwards.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

/** Sets [OperationBalanceViewModel.receivableDocsTransactionsState] to [State.Loading]. */
private class ReceivableDocumentsTransactionsLoader(
    private val viewModel: OperationBalanceViewModel,
) {
    /**
     * Because both classes write one property, running this after a collected result replaces that
     * result with Loading.
     */
    suspend fun run() {
        viewModel.receivableDocsTransactionsState.value = State.Loading
    }
}
