/*
 * Sets the shared document detail data to Loading when invoked, so an operation that is starting
 * shows in the same field as detail loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Akış başlarken belge detay verisini Loading durumuna getirir.
 */
internal class DocumentOperationLoadingEmitter(private val viewModel: DocumentViewModel) {
    suspend operator fun invoke(collector: FlowCollector<State<OperationDocumentRequest>>) {
        viewModel.documentDetailData.value = State.Loading
    }
}
