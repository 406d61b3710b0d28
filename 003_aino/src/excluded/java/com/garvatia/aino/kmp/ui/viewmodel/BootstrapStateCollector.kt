/*
 * Applies each state of the initial layout load to the view model. A success merges the server
 * response, keeping the local layout when edits are pending or the revision changed since the load
 * started. It then marks the model ready, persists it, and queues a save if edits are still
 * pending. An error only flags the load as failed, and denied access also discards data.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DashboardLayoutResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

private class BootstrapStateCollector(
    private val viewModel: DashboardWidgetsViewModel,
    private val initialRevision: Int,
) : FlowCollector<State<DashboardLayoutResponse?>> {
    override suspend fun emit(value: State<DashboardLayoutResponse?>) {
        when (value) {
            is State.Success -> {
                val data = value.data ?: return
                viewModel.applyServerLayout(
                    data,
                    if (viewModel.pending || viewModel.revision != initialRevision) {
                        viewModel.layout
                    } else {
                        data.layout
                    },
                )
                viewModel.ready = true
                viewModel.persist()
                // Pending local edits are sent again on top of the merged server response.
                if (viewModel.pending) viewModel.saves.trySend(Unit)
            }

            is State.Error -> {
                viewModel.loadFailed = true
                if (value.deniesDashboardAccess()) viewModel.discardDeniedData(value)
            }

            else -> Unit
        }
    }
}
