/*
 * Flow collector for the single-view export: each State<FileResult> overwrites
 * contactViewExportExcelData, the same state the all-tabs export writes, so the latest emission
 * wins.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ContactViewModelContactViewExportExcel1_2(
    private val viewModel: ContactViewModel,
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.contactViewExportExcelData.value = value
    }
}
