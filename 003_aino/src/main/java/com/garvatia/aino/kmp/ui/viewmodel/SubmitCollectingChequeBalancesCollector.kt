/*
 * Publishes each emitted submit state to a shared state flow and runs a callback when a success
 * arrives.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitCollectingChequeBalancesCollector(
	private val submitState: MutableStateFlow<State<Unit>>,
	private val onSuccess: () -> Unit,
) : FlowCollector<State<Unit>> {
	override suspend fun emit(value: State<Unit>) {
		submitState.value = value
		// The state is stored first, so onSuccess runs with Success already visible; any other
		// state skips the callback.
		if (value is State.Success) onSuccess()
	}
}
