/*
 * Applies each state of one widget's data load to the view model's maps keyed by widget id.
 * generation identifies the load, so only the latest load writes, and only for a widget that is
 * still in the layout and allowed. A success caches the response with its request and a timestamp.
 * An error drops cached data built for a different request, then calls bootstrap.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.DashboardWidgetResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.dataRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Clock

private class WidgetLoadCollector(
    private val viewModel: DashboardWidgetsViewModel,
    private val id: String,
    private val generation: Int,
    private val widget: DashboardWidget,
) : FlowCollector<State<DashboardWidgetResponse?>> {
    override suspend fun emit(value: State<DashboardWidgetResponse?>) {
        // Ignore results of outdated loads and of widgets no longer in the layout.
        if (viewModel.generations[id] != generation || !viewModel.allowed(widget.type)) return
        if (viewModel.layout.widgets.none { it.id == id }) return
        viewModel.states[id] = value
        if (value is State.Error) {
            if (value.deniesDashboardAccess()) {
                viewModel.discardDeniedData(value)
            } else if (viewModel.cachedRequests[id] != widget.dataRequest()) {
                viewModel.cached.remove(id)
                viewModel.cachedRequests.remove(id)
                viewModel.timestamps.remove(id)
            }
            // Every error, denied or not, triggers bootstrap.
            viewModel.bootstrap()
        }
        val response = (value as? State.Success)?.data ?: return
        viewModel.cached[id] = response
        viewModel.cachedRequests[id] = widget.dataRequest()
        viewModel.timestamps[id] = Clock.System.now().toEpochMilliseconds()
    }
}
