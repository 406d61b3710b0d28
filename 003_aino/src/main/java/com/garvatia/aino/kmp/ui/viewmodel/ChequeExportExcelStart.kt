/*
 * Sets the Excel export state to Loading by writing the view model's field directly, emitting
 * nothing into the collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ChequeExportExcelStart(private val viewModel: ChequeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<State<FileResult>>) {
        viewModel.exportExcelData.value = State.Loading
    }
}
