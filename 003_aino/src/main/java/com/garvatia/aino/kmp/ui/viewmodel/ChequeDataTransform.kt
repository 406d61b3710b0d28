/*
 * Pipes the paged cheque list for a given request from the view model's repository into a flow
 * collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeListRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ChequeDataTransform(private val viewModel: ChequeViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ChequeItemResponse>>,
        request: ChequeListRequest
    ) {
        // emitAll suspends until the repository flow completes, re-emitting each page as it
        // arrives.
        collector.emitAll(viewModel.chequeRepository.getChequeData(request))
    }

}
