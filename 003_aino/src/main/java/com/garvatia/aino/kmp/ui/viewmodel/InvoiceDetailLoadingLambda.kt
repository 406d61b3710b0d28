/*
 * When invoked, sets invoiceDetailData to Loading. Nothing is emitted to the collector it
 * receives, so the change is visible only through the view model field.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class InvoiceDetailLoadingLambda(
    private val viewModel: InvoiceViewModel,
) : suspend (FlowCollector<State<InvoiceDetailResponse>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<State<InvoiceDetailResponse>>) {
        viewModel.invoiceDetailData.value = State.Loading
    }
}
