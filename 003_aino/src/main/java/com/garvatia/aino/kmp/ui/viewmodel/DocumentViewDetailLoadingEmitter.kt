/*
 * Sets the document view detail data to Loading when invoked without touching the cache, so a
 * response cached earlier for the document stays.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Akış başlarken belge görünüm detay verisini Loading durumuna getirir.
 */
internal class DocumentViewDetailLoadingEmitter(private val viewModel: DocumentViewModel) {
    suspend operator fun invoke(collector: FlowCollector<State<DocumentItemResponse>>) {
        viewModel.documentViewDetailData.value = State.Loading
    }
}
