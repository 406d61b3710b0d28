package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.InventoryBalanceDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * InventoryTransactionsLoader - Marks the inventory transactions state as loading when collection starts
 */
class InventoryTransactionsLoader(
    private val viewModel: OperationBalanceViewModel
) {
    /**
     * Uses the inventory response type, unlike the shared operation balance type used by the bank,
     * cash, creditors and debtors loaders.
     */
    suspend operator fun invoke(collector: FlowCollector<State<InventoryBalanceDataResponse>>) {
        viewModel.inventoryTransactionsState.value = State.Loading
    }
}
