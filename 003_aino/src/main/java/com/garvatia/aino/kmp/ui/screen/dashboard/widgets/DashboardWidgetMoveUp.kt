/*
 * Moves a widget one place up by asking the view model to move it to its previous neighbour's id.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel

private class DashboardWidgetMoveUp(
    private val widgets: List<DashboardWidget>,
    private val widget: DashboardWidget,
    private val viewModel: DashboardWidgetsViewModel,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val currentIndex = widgets.indexOf(widget)
        // indexOf gives -1 for an absent widget, and index 0 has no upper neighbour, so both leave
        // the order unchanged and return false.
        if (currentIndex > 0) {
            viewModel.move(widget.id, widgets[currentIndex - 1].id)
        }
        return currentIndex > 0
    }
}
