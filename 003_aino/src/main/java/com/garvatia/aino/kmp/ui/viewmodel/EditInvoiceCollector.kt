/*
 * Writes each State from the edit-invoice flow into the view model's editInvoiceData, replacing
 * the previous value, so observers see every emitted state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class EditInvoiceCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.editInvoiceData.value = value
    }
}
