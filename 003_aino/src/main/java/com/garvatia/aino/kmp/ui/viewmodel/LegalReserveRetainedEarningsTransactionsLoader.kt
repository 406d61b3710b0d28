/*
 * Puts the legal reserve and retained earnings property back to loading; the matching collector
 * writes the same property.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

/** Sets [OperationBalanceViewModel.legalReserveRetainedEarningsTransactionsState] to [State.Loading]. */
private class LegalReserveRetainedEarningsTransactionsLoader(
    private val viewModel: OperationBalanceViewModel,
) {
    /**
     * The last write wins, so calling this after the collector has stored a result hides that
     * result behind Loading.
     */
    suspend fun run() {
        viewModel.legalReserveRetainedEarningsTransactionsState.value = State.Loading
    }
}
