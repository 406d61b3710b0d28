package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ExportExcelCollector(
    private val viewModel: SalaryViewModel
) : FlowCollector<State<FileResult>> {

    override suspend fun emit(value: State<FileResult>) {
        // Each state is forwarded unchanged, and unlike the detail collector nothing is cached.
        viewModel.exportExcelData.value = value
    }
}
