/*
 * Sets pinContactData to State.Loading, which a later emission through PinContactCollector
 * replaces.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class PinContactLoading(private val viewModel: ContactViewModel) {

    operator fun invoke() {
        viewModel.pinContactData.value = State.Loading
    }
}
