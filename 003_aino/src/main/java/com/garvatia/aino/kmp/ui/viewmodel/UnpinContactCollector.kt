/*
 * Collector that writes each unpin-contact state it receives into the view model's
 * unpinContactData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

private class UnpinContactCollector(
    private val viewModel: ContactViewModel
) : FlowCollector<State<Unit>> {
    override suspend fun emit(value: State<Unit>) {
        // Each emission replaces the previous state.
        viewModel.unpinContactData.value = value
    }
}
