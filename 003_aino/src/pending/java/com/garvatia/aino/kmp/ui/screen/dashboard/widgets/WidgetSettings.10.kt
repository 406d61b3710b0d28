package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel

// Rounded surface of the widget settings dialog, capped in width and height,
// that hosts the dialog body.
@Composable
private fun widgetSettingsDialogSurface(
    widget: DashboardWidget,
    onDismiss: () -> Unit,
    sState: MutableState<*>,
    options: DashboardOptionsResponse?,
    vm: DashboardWidgetsViewModel,
    datePopup: MutableState<*>,
    calendar: CalendarType
) {
    // The width cap comes before fillMaxWidth so the dialog fills narrow screens but stops at 580
    // dp on wide ones.
    Surface(
        modifier = Modifier
            .widthIn(max = 580.dp)
            .fillMaxWidth()
            .heightIn(max = 760.dp),
        shape = RoundedCornerShape(28.dp)
    ) {
        widgetSettingsDialogContent(
            widget = widget,
            onDismiss = onDismiss,
            sState = sState,
            options = options,
            vm = vm,
            datePopup = datePopup,
            calendar = calendar
        )
    }
}

// Choice ids are 1-based; ids outside the displayed list are ignored.
private fun <T> selectWidgetChoice(
    displayedChoices: List<T>,
    onSelect: (T) -> Unit
): (Long, String, String, Any?, Boolean) -> Unit = { id, _, _, _, _ ->
    val index = (id - 1L).toInt()
    if (index in displayedChoices.indices) {
        // Ids map to list positions as id minus one, so id 1 selects the first shown choice and id
        // 0 gives index -1, which is skipped. The other callback arguments are ignored.
        onSelect(displayedChoices[index])
    }
}

/**
 * Ignores the incoming value, empties the field including its selection, and reports an empty
 * string.
 */
private fun clearTextField(
    onChange: (String) -> Unit,
    fieldState: MutableState<TextFieldValue>
): (TextFieldValue) -> Unit = {
    fieldState.value = TextFieldValue()
    onChange("")
}

/**
 * Keeps the full value with cursor and selection in state, but forwards only its text.
 */
private fun onChangeTextField(
    onChange: (String) -> Unit,
    fieldState: MutableState<TextFieldValue>
): (TextFieldValue) -> Unit = { input ->
    fieldState.value = input
    onChange(input.text)
}
