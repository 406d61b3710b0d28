/*
 * A FlowCollector that writes every State of IdResponse emitted by the edit flow into
 * editContactData, in emission order.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class EditContactCollector(private val viewModel: ContactViewModel) : FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.editContactData.value = value
    }
}
