/*
 * Re-emits the repository's contact cheque paging stream for the given request into the receiving
 * collector, the same way contactChequeDataLatest does.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeListRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<PagingData<ChequeItemResponse>>.contactChequeDataLatestAgain(
    viewModel: ContactViewModel, request: ChequeListRequest
) {
    // The call suspends for as long as the repository flow keeps emitting pages.
    emitAll(viewModel.chequeRepository.getContactChequeData(chequeListRequest = request))
}
