/*
 * Moves a widget one place down by asking the view model to move it to its next neighbour's id,
 * and returns whether it asked.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel

private class DashboardWidgetMoveDown(
    private val widgets: List<DashboardWidget>,
    private val widget: DashboardWidget,
    private val viewModel: DashboardWidgetsViewModel,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val currentIndex = widgets.indexOf(widget)
        // The last widget has no lower neighbour, so nothing moves and false is returned.
        if (currentIndex < widgets.lastIndex) {
            viewModel.move(widget.id, widgets[currentIndex + 1].id)
        }
        return currentIndex < widgets.lastIndex
    }
}
