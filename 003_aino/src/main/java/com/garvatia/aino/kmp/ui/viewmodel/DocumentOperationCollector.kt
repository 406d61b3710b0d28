/*
 * Writes every state of a document operation flow into the same document detail data that the
 * detail collector fills, so both flows share one field.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Gelen her durumu belge detay verisine yazar.
 */
internal class DocumentOperationCollector(
    private val viewModel: DocumentViewModel,
) : FlowCollector<State<OperationDocumentRequest>> {
    /**
     * Whichever of the two flows emits last decides the state observers see.
     */
    override suspend fun emit(value: State<OperationDocumentRequest>) {
        viewModel.documentDetailData.value = value
    }
}
