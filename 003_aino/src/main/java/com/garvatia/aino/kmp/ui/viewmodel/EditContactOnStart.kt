/*
 * An onStart action for the edit flow. It marks editContactData as Loading before any result
 * arrives, and emits nothing through the collector it receives.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class EditContactOnStart(private val viewModel: ContactViewModel) : suspend (FlowCollector<State<IdResponse>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<State<IdResponse>>) {
        viewModel.editContactData.value = State.Loading
    }
}
