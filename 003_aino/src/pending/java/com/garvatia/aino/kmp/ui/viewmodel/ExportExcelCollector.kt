package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ExportExcelCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<FileResult>> {
    /**
     * Forwards every state unchanged; the exported file is not cached here.
     */
    override suspend fun emit(value: State<FileResult>) {
        viewModel.exportExcelData.value = value
    }
}
