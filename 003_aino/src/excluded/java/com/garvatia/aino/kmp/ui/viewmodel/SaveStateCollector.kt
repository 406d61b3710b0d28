/*
 * Records each state of a layout save on the view model and reconciles the server reply with local
 * edits. sentRevision is the revision the request carried. A success at that same revision adopts
 * the server layout and clears pending. Otherwise the newer local layout wins and another save is
 * queued. Denied access discards data and reloads through bootstrap.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DashboardLayoutResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

private class SaveStateCollector(
    private val viewModel: DashboardWidgetsViewModel,
    private val sentRevision: Int,
) : FlowCollector<State<DashboardLayoutResponse?>> {
    override suspend fun emit(value: State<DashboardLayoutResponse?>) {
        viewModel.saveState = value
        if (value is State.Error && value.deniesDashboardAccess()) {
            viewModel.discardDeniedData(value)
            viewModel.bootstrap()
        }
        if (value is State.Success) {
            // A success without data returns early, leaving pending and persisted data as they
            // were.
            val data = value.data ?: return
            // Local edits made after the request was sent are kept and saved again.
            if (viewModel.revision == sentRevision) {
                viewModel.applyServerLayout(data, data.layout)
                viewModel.pending = false
            } else {
                viewModel.applyServerLayout(data, viewModel.layout)
                viewModel.saves.trySend(Unit)
            }
            viewModel.persist()
        }
    }
}
