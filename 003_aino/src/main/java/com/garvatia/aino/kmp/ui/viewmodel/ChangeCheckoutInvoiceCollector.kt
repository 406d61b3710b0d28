/*
 * Copies each State from the checkout-change flow into the view model's changeInvoiceCheckoutData,
 * overwriting whatever value was there before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class ChangeCheckoutInvoiceCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.changeInvoiceCheckoutData.value = value
    }
}
