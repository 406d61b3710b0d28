/*
 * Puts the view model's print state into State.Loading whenever invoked, overwriting any earlier
 * file result held there.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class DocumentPrintLoadingLambda(
    private val viewModel: DocumentViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<State<FileResult>>) {
        viewModel.printData.value = State.Loading
    }
}
