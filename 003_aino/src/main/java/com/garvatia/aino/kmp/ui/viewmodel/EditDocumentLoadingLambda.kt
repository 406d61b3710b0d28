/*
 * Puts the view model's edit-document state into State.Loading whenever invoked, replacing any
 * earlier result held there.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class EditDocumentLoadingLambda(
    private val viewModel: DocumentViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<State<IdResponse>>) {
        viewModel.editDocumentData.value = State.Loading
    }
}
