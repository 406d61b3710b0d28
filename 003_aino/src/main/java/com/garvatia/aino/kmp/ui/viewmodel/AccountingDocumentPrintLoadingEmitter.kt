/*
 * Sets the accounting document print data to Loading when invoked, giving observers a state to
 * show before the print flow delivers a result.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Akış başlarken muhasebe belgesi yazdırma verisini Loading durumuna getirir.
 */
internal class AccountingDocumentPrintLoadingEmitter(private val viewModel: DocumentViewModel) {
    /**
     * The value goes straight onto the view model rather than through the collector.
     */
    suspend operator fun invoke(collector: FlowCollector<State<FileResult>>) {
        viewModel.accountingDocumentPrintData.value = State.Loading
    }
}
