/*
 * Stores every State the delete-invoice flow emits in the view model's deleteInvoiceData, each one
 * replacing the last.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteInvoiceCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.deleteInvoiceData.value = value
    }
}
