/*
 * Copies each emitted print State unchanged into the view model's printData holder, so the newest
 * emission always wins.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class DocumentPrintStateCollector(
    private val viewModel: DocumentViewModel
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.printData.value = value
    }
}
