/*
 * Stores each print state that a collected flow emits in the view model's invoicePrintData, which
 * is a separate field from printData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class InvoicesPrintCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.invoicePrintData.value = value
    }
}
