/*
 * Copies each State<Unit> it receives into the view model's showContactData, and each emission
 * overwrites the previous value.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class ShowContactsCollector(private val viewModel: ContactViewModel) : FlowCollector<State<Unit>> {
    override suspend fun emit(value: State<Unit>) {
        viewModel.showContactData.value = value
    }
}
