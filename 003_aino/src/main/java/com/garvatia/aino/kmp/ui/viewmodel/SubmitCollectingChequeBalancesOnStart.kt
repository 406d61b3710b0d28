/*
 * Flow start hook that sets the shared submit state to Loading before any upstream value is
 * collected.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitCollectingChequeBalancesOnStart(
	private val submitState: MutableStateFlow<State<Unit>>,
) : suspend (FlowCollector<State<Unit>>) -> Unit {
	override suspend fun invoke(collector: FlowCollector<State<Unit>>) {
		// Only the shared state changes; nothing is emitted to the collector.
		submitState.value = State.Loading
	}
}
