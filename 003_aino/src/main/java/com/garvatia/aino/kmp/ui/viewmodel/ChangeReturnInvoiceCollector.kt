/*
 * Copies each State from the return-change flow into the view model's changeInvoiceReturnData,
 * overwriting whatever value was there before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class ChangeReturnInvoiceCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.changeInvoiceReturnData.value = value
    }
}
