/*
 * Copies each State of the contact's other-account list from a collected flow into the view
 * model's contactOtherAccountListData, with no filtering or transformation.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ContactOtherAccountItemResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class ContactOtherAccountsCollector(
    private val viewModel: ContactViewModel
) : FlowCollector<State<List<ContactOtherAccountItemResponse>>> {
    override suspend fun emit(value: State<List<ContactOtherAccountItemResponse>>) {
        viewModel.contactOtherAccountListData.value = value
    }
}
