/*
 * When invoked, sets changeInvoiceReturnData to Loading. Nothing is emitted to the given
 * collector, so the change shows up only through the view model field.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class ChangeReturnInvoiceLoadingLambda(
    private val viewModel: InvoiceViewModel,
) : suspend (FlowCollector<State<String>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<State<String>>) {
        viewModel.changeInvoiceReturnData.value = State.Loading
    }
}
