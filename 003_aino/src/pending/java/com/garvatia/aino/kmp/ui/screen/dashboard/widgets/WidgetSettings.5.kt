package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.data.model.DashboardWidgetSettings
import com.garvatia.aino.data.model.DashboardWidgetSize
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel

// Surface of the add-widget dialog, capped at 700dp in both directions.
@Composable
private fun addWidgetDialogSurface(
    vm: DashboardWidgetsViewModel,
    onDismiss: () -> Unit,
    searchDelegate: MutableState<String>,
) {
    // widthIn comes before fillMaxWidth so filling stops at the 700dp cap: a 1000dp-wide window
    // gives a 700dp dialog, a 360dp one gives 360dp.
    Surface(
        modifier = Modifier
            .widthIn(max = 700.dp)
            .fillMaxWidth()
            .heightIn(max = 700.dp),
        shape = RoundedCornerShape(28.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        addWidgetDialogContent(vm, onDismiss, searchDelegate)
    }
}

/**
 * Assigns a new copy rather than changing the held object, so the state sees a new value; every
 * field but the name is kept.
 */
private fun onNameChanged(settingsDelegate: MutableState<DashboardWidgetSettings>, name: String) {
    val old = settingsDelegate.value
    settingsDelegate.value = old.copy(name = name)
}

@Composable
private fun getTitle(size: DashboardWidgetSize): String {
    return size.title
}

/**
 * Swaps in a copy with only the size changed, keeping the name and color.
 */
private fun onSizeChanged(
    settingsDelegate: MutableState<DashboardWidgetSettings>,
    size: DashboardWidgetSize,
) {
    val old = settingsDelegate.value
    settingsDelegate.value = old.copy(size = size)
}

@Composable
private fun getTitle(color: DashboardWidgetColor): String {
    return color.title
}

/**
 * Swaps in a copy with only the color changed, keeping the name and size.
 */
private fun onColorChanged(
    settingsDelegate: MutableState<DashboardWidgetSettings>,
    color: DashboardWidgetColor,
) {
    val old = settingsDelegate.value
    settingsDelegate.value = old.copy(color = color)
}
