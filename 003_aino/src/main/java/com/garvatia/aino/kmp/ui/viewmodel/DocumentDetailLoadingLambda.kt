/*
 * Puts the view model's document-detail state into State.Loading whenever invoked, replacing the
 * previously held detail result.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class DocumentDetailLoadingLambda(
    private val viewModel: DocumentViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<State<OperationDocumentRequest>>) {
        viewModel.documentDetailData.value = State.Loading
    }
}
