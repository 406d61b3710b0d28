/*
 * Forwards each submit state into the shared state flow and calls onSuccess once a Success value
 * is received.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitLegalReserveRetainedEarningsBalancesCollector(
	private val submitState: MutableStateFlow<State<Unit>>,
	private val onSuccess: () -> Unit,
) : FlowCollector<State<Unit>> {
	override suspend fun emit(value: State<Unit>) {
		submitState.value = value
		// Because the state is set first, observers already hold Success when the callback runs;
		// other states skip it.
		if (value is State.Success) onSuccess()
	}
}
