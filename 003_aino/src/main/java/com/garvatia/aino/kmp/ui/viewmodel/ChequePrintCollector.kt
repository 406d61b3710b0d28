package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ChequePrintCollector(private val viewModel: ChequeViewModel) : FlowCollector<State<FileResult>> {
    /**
     * Every emitted state goes straight into printData, with no filtering or
     * caching.
     */
    override suspend fun emit(value: State<FileResult>) {
        viewModel.printData.value = value
    }
}
