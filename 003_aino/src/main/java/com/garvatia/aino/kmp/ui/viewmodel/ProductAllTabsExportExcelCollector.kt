/*
 * Forwards each State emitted by a collected FileResult flow into the view model's
 * productViewExportExcelData, so the newest emission replaces the previous one.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ProductAllTabsExportExcelCollector(
    private val viewModel: ProductViewModel
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.productViewExportExcelData.value = value
    }
}
