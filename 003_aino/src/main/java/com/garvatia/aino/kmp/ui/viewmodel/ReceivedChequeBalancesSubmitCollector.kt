/*
 * Copies each submit result into submitState as it is and calls onSuccess only for a Success
 * value.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

private class ReceivedChequeBalancesSubmitCollector(
    private val submitState: MutableStateFlow<State<Unit>>,
    private val onSuccess: () -> Unit
) : FlowCollector<State<Unit>> {
    override suspend fun emit(value: State<Unit>) {
        submitState.value = value
        // The state is set first, so onSuccess runs after Success is already stored.
        if (value is State.Success) {
            onSuccess()
        }
    }
}
