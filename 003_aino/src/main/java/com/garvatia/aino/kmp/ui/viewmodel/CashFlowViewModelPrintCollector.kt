/*
 * Routes print results, carried as State<FileResult>, into printData; each emitted state
 * overwrites whatever was stored before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class CashFlowViewModelPrintCollector(
    private val viewModel: CashFlowViewModel
) : FlowCollector<State<FileResult>> {

    override suspend fun emit(value: State<FileResult>) {
        viewModel.printData.value = value
    }
}
