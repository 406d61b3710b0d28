/*
 * Puts the view model's lock-change state into State.Loading whenever invoked, overwriting any
 * earlier result held there.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class ChangeDocumentLockLoadingLambda(
    private val viewModel: DocumentViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<State<String>>) {
        viewModel.changeDocumentLockData.value = State.Loading
    }
}
