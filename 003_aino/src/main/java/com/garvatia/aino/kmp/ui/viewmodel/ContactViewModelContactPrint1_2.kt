/*
 * Acts as the flow collector for printing: each State<FileResult> the flow emits overwrites
 * printData, so observers see only the latest state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ContactViewModelContactPrint1_2(
    private val viewModel: ContactViewModel,
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.printData.value = value
    }
}
