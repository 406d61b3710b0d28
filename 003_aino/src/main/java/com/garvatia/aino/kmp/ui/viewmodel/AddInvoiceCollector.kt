/*
 * Writes each State from the add-invoice flow into the view model's addInvoiceData, replacing the
 * previous value, so observers see every emitted state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class AddInvoiceCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.addInvoiceData.value = value
    }
}
