/*
 * Writes each State of a contact item response from a collected flow straight into the view
 * model's _contactItemData value, overwriting the previous state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class ContactItemCollector(
    private val viewModel: ContactViewModel
) : FlowCollector<State<ContactItemResponse>> {
    override suspend fun emit(value: State<ContactItemResponse>) {
        viewModel._contactItemData.value = value
    }
}
