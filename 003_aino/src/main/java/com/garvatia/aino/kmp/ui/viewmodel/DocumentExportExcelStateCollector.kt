/*
 * Copies each emitted Excel export State unchanged into the view model's exportExcelData, so the
 * newest emission always replaces the last.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class DocumentExportExcelStateCollector(
    private val viewModel: DocumentViewModel
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.exportExcelData.value = value
    }
}
