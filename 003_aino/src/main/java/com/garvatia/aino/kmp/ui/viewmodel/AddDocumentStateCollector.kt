/*
 * Forwards each emitted add-document State unchanged into the view model's addDocumentData holder,
 * so the newest emission always replaces the previous one.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class AddDocumentStateCollector(
    private val viewModel: DocumentViewModel
) : FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.addDocumentData.value = value
    }
}
