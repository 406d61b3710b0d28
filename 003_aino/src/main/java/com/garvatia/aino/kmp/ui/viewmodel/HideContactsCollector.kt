/*
 * Passes each State of the hide-contacts operation from a collected flow directly into the view
 * model's hideContactData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class HideContactsCollector(
    private val viewModel: ContactViewModel
) : FlowCollector<State<Unit>> {
    override suspend fun emit(value: State<Unit>) {
        viewModel.hideContactData.value = value
    }
}
