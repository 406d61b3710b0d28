/*
 * Puts the view model's add-document state into State.Loading whenever invoked, replacing any
 * value it held before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class AddDocumentLoadingLambda(
    private val viewModel: DocumentViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<State<IdResponse>>) {
        viewModel.addDocumentData.value = State.Loading
    }
}
