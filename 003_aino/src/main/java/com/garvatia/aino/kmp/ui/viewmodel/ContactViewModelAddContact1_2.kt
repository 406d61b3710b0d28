/*
 * Acts as the flow collector for adding a contact: each State<IdResponse> the flow emits
 * overwrites addContactData, so observers see only the latest state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ContactViewModelAddContact1_2(
    private val viewModel: ContactViewModel,
) : FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.addContactData.value = value
    }
}
