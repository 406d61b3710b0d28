/*
 * Sets the print state to Loading by writing the view model's field directly; nothing is emitted
 * into the collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ChequePrintStart(private val viewModel: ChequeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<State<FileResult>>) {
        viewModel.printData.value = State.Loading
    }
}
