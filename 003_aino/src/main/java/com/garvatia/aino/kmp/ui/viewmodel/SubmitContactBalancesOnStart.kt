/*
 * Start hook for the contact balance submit flow that marks the shared state as Loading before
 * collection begins.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitContactBalancesOnStart(
	private val submitState: MutableStateFlow<State<Unit>>,
) : suspend (FlowCollector<State<Unit>>) -> Unit {
	override suspend fun invoke(collector: FlowCollector<State<Unit>>) {
		// Nothing is emitted to the collector; only the shared state changes.
		submitState.value = State.Loading
	}
}
