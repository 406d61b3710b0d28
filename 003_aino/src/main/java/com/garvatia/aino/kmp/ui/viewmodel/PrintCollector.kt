/*
 * Forwards each state emitted by a file-result flow into the view model's print state, replacing
 * the previous value without filtering.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class PrintCollector(
    private val viewModel: SalaryViewModel
) : FlowCollector<State<FileResult>> {

    override suspend fun emit(value: State<FileResult>) {
        viewModel.printData.value = value
    }
}
