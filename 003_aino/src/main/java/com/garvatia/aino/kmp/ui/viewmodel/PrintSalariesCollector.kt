/*
 * Copies each emitted file-result state into the view model's print state, the same holder that
 * PrintCollector and PrintLoading write.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class PrintSalariesCollector(
    private val viewModel: SalaryViewModel
) : FlowCollector<State<FileResult>> {

    override suspend fun emit(value: State<FileResult>) {
        viewModel.printData.value = value
    }
}
