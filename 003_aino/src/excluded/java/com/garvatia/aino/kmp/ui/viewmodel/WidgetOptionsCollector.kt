/*
 * Stores each state of a widget's options load on the view model, but only while that widget type
 * is allowed. An access-denied error first discards denied data and restarts bootstrap, and the
 * error itself is still stored if the type is allowed.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

private class WidgetOptionsCollector(
    private val viewModel: DashboardWidgetsViewModel,
    private val widget: DashboardWidget,
) : FlowCollector<State<DashboardOptionsResponse?>> {
    override suspend fun emit(value: State<DashboardOptionsResponse?>) {
        if (value is State.Error && value.deniesDashboardAccess()) {
            viewModel.discardDeniedData(value)
            viewModel.bootstrap()
        }
        if (viewModel.allowed(widget.type)) viewModel.options = value
    }
}
