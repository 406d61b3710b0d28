/*
 * A FlowCollector that copies every State emitted by the delete flow straight into
 * deleteContactData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class DeleteContactCollector(private val viewModel: ContactViewModel) : FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.deleteContactData.value = value
    }
}
