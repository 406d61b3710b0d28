package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ChequeExportExcelCollector(private val viewModel: ChequeViewModel) :
    FlowCollector<State<FileResult>> {
    /**
     * Every emitted state goes straight into exportExcelData, with no filtering or
     * caching.
     */
    override suspend fun emit(value: State<FileResult>) {
        viewModel.exportExcelData.value = value
    }
}
