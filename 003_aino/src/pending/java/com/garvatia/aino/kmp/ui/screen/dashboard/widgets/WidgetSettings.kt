package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.component.AinoDialog
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel

@Composable
fun AddWidgetDialog(vm: DashboardWidgetsViewModel, onDismiss: () -> Unit) {
    val search = remember { mutableStateOf("") }
    AinoDialog(onDismiss = onDismiss) {
        addWidgetDialogLambda3(vm, onDismiss, search)
    }
}

/**
 * Edits the settings of [widget]; the dashboard options are loaded for the widget's current settings.
 */
@Composable
fun WidgetSettingsDialog(
    widget: DashboardWidget,
    vm: DashboardWidgetsViewModel,
    onDismiss: () -> Unit,
) {
    // Keyed on widget.id, so the held settings reset to the new widget's settings when a different
    // widget is shown, and survive recomposition otherwise.
    val sDelegate = remember(widget.id) { mutableStateOf(widget.settings) }
    val calendar = LocalCalendar.current
    val opts = vm.options
    // Null until options load successfully.
    val options = (opts as? State.Success)?.data
    val datePopup = remember { mutableStateOf(false) }
    // Runs once per widget id, not on every settings edit.
    androidx.compose.runtime.LaunchedEffect(widget.id) {
        vm.loadOptions(widget.copy(settings = widgetSettingsDialogLambda1(sDelegate)))
    }
    AinoDialog(onDismiss = onDismiss) {
        widgetSettingsDialogLambda5(widget, onDismiss, sDelegate, options, vm, datePopup, calendar)
    }
}
