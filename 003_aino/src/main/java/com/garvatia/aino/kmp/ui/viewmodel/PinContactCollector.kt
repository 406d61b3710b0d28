/*
 * Copies each State<Unit> it receives into the view model's pinContactData, and each emission
 * overwrites the previous value.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class PinContactCollector(private val viewModel: ContactViewModel) : FlowCollector<State<Unit>> {
    override suspend fun emit(value: State<Unit>) {
        viewModel.pinContactData.value = value
    }
}
