/*
 * Resets the petty cash property to loading, the same property its collector writes.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

/** Sets [OperationBalanceViewModel.pettyCashTransactionsState] to [State.Loading]. */
private class PettyCashTransactionsLoader(
    private val viewModel: OperationBalanceViewModel,
) {
    /**
     * Calling this after collection has delivered a state hides that state behind Loading.
     */
    suspend fun run() {
        viewModel.pettyCashTransactionsState.value = State.Loading
    }
}
