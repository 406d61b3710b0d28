/*
 * Copies every submit state from the contact balance flow into the shared state flow and calls
 * onSuccess after a success.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitContactBalancesCollector(
	private val submitState: MutableStateFlow<State<Unit>>,
	private val onSuccess: () -> Unit,
) : FlowCollector<State<Unit>> {
	override suspend fun emit(value: State<Unit>) {
		submitState.value = value
		// The assignment comes first, so the callback sees Success already published; Loading and
		// other states do not trigger it.
		if (value is State.Success) onSuccess()
	}
}
