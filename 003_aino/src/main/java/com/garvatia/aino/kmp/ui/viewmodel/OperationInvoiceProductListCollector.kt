/*
 * Forwards each product list state unchanged into operationInvoiceProductListData, which
 * InvoiceOperationDataCollector also writes when a combined operation response arrives.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.InvoiceProductListDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class OperationInvoiceProductListCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<InvoiceProductListDataResponse>> {
    override suspend fun emit(value: State<InvoiceProductListDataResponse>) {
        viewModel.operationInvoiceProductListData.value = value
    }
}
