/*
 * Feeds paged cash flow transactions into the caller's collector, using either one empty paging
 * snapshot or the repository's paged list, depending on the request ids.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.data.model.CashFlowTransactionListRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private suspend fun CashFlowViewModel.emitCashFlowTransactions(
    collector: FlowCollector<PagingData<CashFlowTransactionListItem>>,
    request: CashFlowTransactionListRequest
) {
    // Without a cash flow or an invoice there is nothing to page through
    val flow = if (request.cashFlowId == null && request.invoiceId == null) {
        flowOf(PagingData.empty())
    } else {
        cashFlowRepository.getCashFlowTransactionList(request)
    }
    // emitAll suspends until the chosen flow completes, forwarding each paging snapshot to the
    // collector.
    collector.emitAll(flow)
}
