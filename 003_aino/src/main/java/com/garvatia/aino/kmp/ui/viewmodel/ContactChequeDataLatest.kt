/*
 * Re-emits the repository's paged cheque stream for a contact into the receiving flow collector,
 * one stream per request.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeListRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<PagingData<ChequeItemResponse>>.contactChequeDataLatest(
    viewModel: ContactViewModel, request: ChequeListRequest
) {
    // emitAll collects the repository flow here and returns only after that flow completes.
    emitAll(viewModel.chequeRepository.getContactChequeData(chequeListRequest = request))
}
