/*
 * Resets the other assets property to loading, the same property its collector later overwrites.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

/** Sets [OperationBalanceViewModel.otherAssetsTransactionsState] to [State.Loading]. */
private class OtherAssetsTransactionsLoader(
    private val viewModel: OperationBalanceViewModel,
) {
    /**
     * If this runs after the collector has stored a state, Loading replaces that state.
     */
    suspend fun run() {
        viewModel.otherAssetsTransactionsState.value = State.Loading
    }
}
