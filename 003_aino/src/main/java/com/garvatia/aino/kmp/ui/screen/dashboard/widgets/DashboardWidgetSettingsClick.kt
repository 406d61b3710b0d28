/*
 * Opens a widget's settings on click by storing that widget in the shared state, which replaces
 * any widget set before.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.DashboardWidget

private class DashboardWidgetSettingsClick(
    private val widget: DashboardWidget,
    private val settingsDelegate: MutableState<DashboardWidget?>,
) : () -> Unit {
    override fun invoke() {
        settingsDelegate.value = widget
    }
}
