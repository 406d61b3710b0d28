/*
 * Flow start hook that marks the shared submit state as Loading before any upstream value is
 * collected.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitPaidChequeBalancesOnStart(
	private val submitState: MutableStateFlow<State<Unit>>,
) : suspend (FlowCollector<State<Unit>>) -> Unit {
	override suspend fun invoke(collector: FlowCollector<State<Unit>>) {
		// No value is emitted to the collector; only the shared state changes.
		submitState.value = State.Loading
	}
}
