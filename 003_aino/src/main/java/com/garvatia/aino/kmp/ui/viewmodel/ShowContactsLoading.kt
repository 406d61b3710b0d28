/*
 * Sets showContactData to State.Loading, which a later emission through ShowContactsCollector
 * replaces.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class ShowContactsLoading(private val viewModel: ContactViewModel) {

    operator fun invoke() {
        viewModel.showContactData.value = State.Loading
    }
}
