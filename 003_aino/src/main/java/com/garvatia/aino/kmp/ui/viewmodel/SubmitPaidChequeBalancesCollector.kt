/*
 * Copies each submit state into the shared state flow and runs the success callback when a Success
 * value arrives.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitPaidChequeBalancesCollector(
	private val submitState: MutableStateFlow<State<Unit>>,
	private val onSuccess: () -> Unit,
) : FlowCollector<State<Unit>> {
	override suspend fun emit(value: State<Unit>) {
		submitState.value = value
		// Assigning first means observers hold Success before onSuccess runs; Loading or any other
		// state skips the callback.
		if (value is State.Success) onSuccess()
	}
}
