/*
 * Copies every state of a document detail flow into the view model's document detail data,
 * replacing the previous value each time.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Gelen her durumu belge detay verisine yazar.
 */
internal class DocumentDetailCollector(
    private val viewModel: DocumentViewModel,
) : FlowCollector<State<OperationDocumentRequest>> {
    /**
     * Each call overwrites the field, so only the most recent state survives.
     */
    override suspend fun emit(value: State<OperationDocumentRequest>) {
        viewModel.documentDetailData.value = value
    }
}
