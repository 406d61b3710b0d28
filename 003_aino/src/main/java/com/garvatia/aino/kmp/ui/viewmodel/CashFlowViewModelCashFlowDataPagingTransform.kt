/*
 * Lets a paging flow collector re-emit every PagingData the cash flow repository produces for one
 * direction and request.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Forwards the repository's paged cash flow for the latest request.
internal suspend fun FlowCollector<PagingData<CashFlowItemResponse>>.emitCashFlowData(
    viewModel: CashFlowViewModel,
    direction: CashFlowDirection,
    request: CashFlowListRequest
) {
    // emitAll suspends until the repository flow completes, so this call keeps running for as long
    // as that flow keeps emitting pages.
    emitAll(viewModel.cashFlowRepository.getCashFlowData(direction, request))
}
