/*
 * Copies each emitted receipt print file state unchanged into the view model's print holder, which
 * is separate from the detail holder.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class CashFlowReceiptPrintCollector(
    private val viewModel: CashFlowViewModel
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(state: State<FileResult>) {
        viewModel.cashFlowReceiptPrintData.value = state
    }
}
