/*
 * Puts the view model's delete state into State.Loading whenever invoked, replacing whatever
 * result it held.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class DeleteDocumentLoadingLambda(
    private val viewModel: DocumentViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<State<String>>) {
        viewModel.deleteDocumentData.value = State.Loading
    }
}
