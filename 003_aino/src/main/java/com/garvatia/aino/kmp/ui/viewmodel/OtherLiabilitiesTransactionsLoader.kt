/*
 * Resets the other liabilities property to loading; its collector writes the same property
 * afterwards.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

/** Sets [OperationBalanceViewModel.otherLiabilitiesTransactionsState] to [State.Loading]. */
private class OtherLiabilitiesTransactionsLoader(
    private val viewModel: OperationBalanceViewModel,
) {
    /**
     * Calling this after the collector has stored a result would hide that result behind Loading
     * again.
     */
    suspend fun run() {
        viewModel.otherLiabilitiesTransactionsState.value = State.Loading
    }
}
