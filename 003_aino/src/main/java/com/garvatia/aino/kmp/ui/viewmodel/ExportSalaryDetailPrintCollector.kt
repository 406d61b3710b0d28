/*
 * Stores each State of the print flow started by ExportSalaryDetailLambda in printData, separate
 * from the Excel export's exportExcelData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector for exportSalaryDetail print data.
 */
class ExportSalaryDetailPrintCollector(private val viewModel: SalaryViewModel) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.printData.value = value
    }
}
