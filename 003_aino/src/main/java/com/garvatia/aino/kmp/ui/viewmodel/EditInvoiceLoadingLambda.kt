/*
 * When invoked, sets editInvoiceData to Loading. Nothing is emitted to the collector it receives,
 * so only the shared view model field changes and the flow's own items pass through untouched.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class EditInvoiceLoadingLambda(
    private val viewModel: InvoiceViewModel,
) : suspend (FlowCollector<State<IdResponse>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<State<IdResponse>>) {
        viewModel.editInvoiceData.value = State.Loading
    }
}
