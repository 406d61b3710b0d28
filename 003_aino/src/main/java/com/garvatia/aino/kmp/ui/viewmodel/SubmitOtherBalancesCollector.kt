/*
 * Mirrors every emitted submit state into the shared state flow and triggers onSuccess after a
 * success.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitOtherBalancesCollector(
	private val submitState: MutableStateFlow<State<Unit>>,
	private val onSuccess: () -> Unit,
) : FlowCollector<State<Unit>> {
	override suspend fun emit(value: State<Unit>) {
		submitState.value = value
		// The state is assigned before the check, so onSuccess runs with Success already visible
		// to observers.
		if (value is State.Success) onSuccess()
	}
}
