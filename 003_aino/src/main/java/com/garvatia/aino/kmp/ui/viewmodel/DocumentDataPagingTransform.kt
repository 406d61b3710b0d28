/*
 * Turns a document-list request into the repository's paged document stream and re-emits every
 * PagingData value from that stream into the given collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentListRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class DocumentDataPagingTransform(
    private val viewModel: DocumentViewModel
) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<DocumentItemResponse>>,
        parameters: DocumentListRequest
    ) {
        // emitAll keeps collecting until the repository flow completes or is cancelled, so this
        // call stays suspended for that whole time.
        collector.emitAll(
            viewModel.documentRepository.getDocumentData(
                parameters
            )
        )
    }
}
