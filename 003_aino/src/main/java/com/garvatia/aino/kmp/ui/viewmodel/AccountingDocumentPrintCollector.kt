/*
 * Mirrors every state of an accounting document print flow into the view model's print data, so
 * observers see only the latest state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Gelen her durumu muhasebe belgesi yazdırma verisine yazar.
 */
internal class AccountingDocumentPrintCollector(
    private val viewModel: DocumentViewModel,
) : FlowCollector<State<FileResult>> {
    /**
     * Each call overwrites the field without merging, so nothing from earlier emissions is kept.
     */
    override suspend fun emit(value: State<FileResult>) {
        viewModel.accountingDocumentPrintData.value = value
    }
}
