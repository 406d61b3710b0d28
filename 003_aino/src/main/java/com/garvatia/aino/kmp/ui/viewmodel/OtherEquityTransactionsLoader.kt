/*
 * Resets the other equity property to loading, the same property its collector later overwrites.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

/** Sets [OperationBalanceViewModel.otherEquityTransactionsState] to [State.Loading]. */
private class OtherEquityTransactionsLoader(
    private val viewModel: OperationBalanceViewModel,
) {
    /**
     * Run this before collection starts, or it will replace any state the collector has already
     * stored.
     */
    suspend fun run() {
        viewModel.otherEquityTransactionsState.value = State.Loading
    }
}
