/*
 * Copies each emitted delete State unchanged into the view model's deleteDocumentData, so the
 * latest emission always wins.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class DeleteDocumentStateCollector(
    private val viewModel: DocumentViewModel
) : FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.deleteDocumentData.value = value
    }
}
