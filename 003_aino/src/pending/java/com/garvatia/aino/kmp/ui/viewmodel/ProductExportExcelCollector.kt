package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class ProductExportExcelCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<FileResult>> {

    override suspend fun emit(value: State<FileResult>) {
        // Each state, including the final file result, is published without filtering.
        viewModel.exportExcelData.value = value
    }
}
