/*
 * Routes Excel export results, carried as State<FileResult>, into exportExcelData; each emitted
 * state overwrites whatever was stored before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class CashFlowViewModelExportExcelCollector(
    private val viewModel: CashFlowViewModel
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.exportExcelData.value = value
    }
}
