/*
 * Acts as the flow collector for the Excel export: each State<FileResult> the flow emits
 * overwrites exportExcelData, so observers see only the latest state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ContactViewModelContactExportExcel1_2(
    private val viewModel: ContactViewModel,
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.exportExcelData.value = value
    }
}
