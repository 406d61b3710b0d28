/*
 * Passes each address-label print state that a collected flow emits into the view model's
 * invoiceAddressLabelPrintData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class InvoiceAddressLabelPrintCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        // Overwrites the earlier value, so only the latest state is kept.
        viewModel.invoiceAddressLabelPrintData.value = value
    }
}
