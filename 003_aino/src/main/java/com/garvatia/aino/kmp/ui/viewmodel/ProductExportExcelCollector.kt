/*
 * Passes each State<FileResult> emitted by an export flow straight into
 * productViewExportExcelData; because the class is internal, only this module can create it.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ProductExportExcelCollector(
    private val viewModel: ProductViewModel
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.productViewExportExcelData.value = value
    }
}
