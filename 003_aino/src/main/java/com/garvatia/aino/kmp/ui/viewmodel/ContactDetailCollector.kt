/*
 * Forwards each State of a contact operation request, unchanged, from a collected flow into the
 * view model's contactDetailData value, replacing whatever state it held before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class ContactDetailCollector(
    private val viewModel: ContactViewModel
) : FlowCollector<State<ContactOperationRequest>> {
    override suspend fun emit(value: State<ContactOperationRequest>) {
        viewModel.contactDetailData.value = value
    }
}
