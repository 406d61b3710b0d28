/*
 * An onStart action that sets deleteContactData to Loading before the delete flow's first
 * emission. It emits nothing through the collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class DeleteContactOnStart(private val viewModel: ContactViewModel) : suspend (FlowCollector<State<String>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<State<String>>) {
        viewModel.deleteContactData.value = State.Loading
    }
}
