/*
 * Copies each print state that a collected flow emits into the view model's printData, replacing
 * the value held before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class InvoicePrintCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.printData.value = value
    }
}
