/*
 * Puts the view model's Excel export state into State.Loading whenever invoked, overwriting any
 * earlier file result held there.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class DocumentExportExcelLoadingLambda(
    private val viewModel: DocumentViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<State<FileResult>>) {
        viewModel.exportExcelData.value = State.Loading
    }
}
