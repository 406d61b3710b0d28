/*
 * Start hook that sets the shared submit state to Loading before the upstream flow is collected.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SubmitProductInventoriesOnStart(
	private val submitState: MutableStateFlow<State<Unit>>,
) : suspend (FlowCollector<State<Unit>>) -> Unit {
	override suspend fun invoke(collector: FlowCollector<State<Unit>>) {
		// Only the state flow is written; the collector receives no value from this hook.
		submitState.value = State.Loading
	}
}
