/*
 * Wraps a submit StateFlow so that calling the instance sets it to Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.MutableStateFlow

private class ReceivedChequeBalancesLoadingAction(private val submitState: MutableStateFlow<State<Unit>>) {
    operator fun invoke() {
        submitState.value = State.Loading
    }
}
