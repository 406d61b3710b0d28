package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardWidgetSettings
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDate

private fun widgetSettingsDialogLambda2(
    settingsState: MutableState<DashboardWidgetSettings>,
    settings: DashboardWidgetSettings,
): Unit {
    settingsState.value = settings
}

/**
 * A null date yields an empty label, not null, so callers can show it directly.
 */
private fun widgetSettingsDialogDateLabel(
    calendar: CalendarType,
    date: LocalDate?,
): String = date?.toDateSlashString(calendar).orEmpty()

private fun widgetTextFieldLambda1(fieldState: MutableState<TextFieldValue>): TextFieldValue =
        fieldState.value

private fun widgetTextFieldLambda2(fieldState: MutableState<TextFieldValue>, value: TextFieldValue) {
    fieldState.value = value
}

private fun addWidgetDialogSearchChanged(searchState: MutableState<String>, it: String) {
    addWidgetDialogLambda2(searchState, it)
}

private fun addWidgetDialogToolKey(it: DashboardWidgetType): Any = it.name

// Grid items of the add-widget dialog, keyed by the widget type name.
private fun LazyGridScope.addWidgetDialogToolItems(
    tools: List<DashboardWidgetType>,
    vm: DashboardWidgetsViewModel,
    onDismiss: () -> Unit,
) {
    // Keys come from the type name, so a list holding the same type twice gives duplicate keys,
    // which the lazy grid rejects at runtime.
    items(
        count = tools.size,
        key = { i: Int ->
                val it: DashboardWidgetType = tools[i]

                addWidgetDialogToolKey(it = it)
            },
        contentType = { _: Int -> null },
    ) { i: Int ->
        val it: DashboardWidgetType = tools[i]
        Text(
            text = it.name,
            modifier = Modifier.clickable {

                // The widget is added before the dialog is dismissed, so every click that closes
                // the dialog has already requested the add.
                vm.addWidget(it)

                onDismiss()
            },
        )
    }
}
