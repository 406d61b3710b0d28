/*
 * Flow start hook that sets the shared submit state to Loading before the first upstream value is
 * collected.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitLegalReserveRetainedEarningsBalancesOnStart(
	private val submitState: MutableStateFlow<State<Unit>>,
) : suspend (FlowCollector<State<Unit>>) -> Unit {
	override suspend fun invoke(collector: FlowCollector<State<Unit>>) {
		// The collector is left untouched, so no extra value is emitted downstream.
		submitState.value = State.Loading
	}
}
