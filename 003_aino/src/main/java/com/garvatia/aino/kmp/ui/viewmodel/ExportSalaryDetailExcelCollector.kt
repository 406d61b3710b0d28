/*
 * Receives each State of the Excel export flow started by ExportSalaryDetailLambda and stores it
 * in exportExcelData, kept apart from the print result.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector for exportSalaryDetail excel data.
 */
class ExportSalaryDetailExcelCollector(private val viewModel: SalaryViewModel) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.exportExcelData.value = value
    }
}
