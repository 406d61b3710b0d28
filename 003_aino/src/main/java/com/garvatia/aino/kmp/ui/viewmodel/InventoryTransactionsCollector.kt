package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.InventoryBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * InventoryTransactionsCollector - Publishes each collected inventory transactions state to the view model
 */
class InventoryTransactionsCollector(
    private val viewModel: OperationBalanceViewModel
) : FlowCollector<State<InventoryBalanceDataResponse>> {
    /**
     * Each inventory emission replaces the prior value, so Loading lasts only until the first
     * state arrives.
     */
    override suspend fun emit(state: State<InventoryBalanceDataResponse>) {
        viewModel.inventoryTransactionsState.value = state
    }
}
