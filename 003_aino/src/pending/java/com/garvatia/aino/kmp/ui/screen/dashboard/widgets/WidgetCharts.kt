package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.animation.core.snap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.data.model.DashboardInterval
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.utils.rememberDateTextProvider
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.koalaplot.core.style.KoalaPlotTheme

@Composable
fun WidgetChart(
    items: List<DashboardDatum>,
    style: DashboardChartStyle,
    modifier: Modifier = Modifier,
    quantity: Boolean = false,
    color: DashboardWidgetColor = DashboardWidgetColor.DEFAULT,
    emptyMessage: String = stringResource(TextKey.no_chart_data),
    emptyDetail: String = "",
    interval: DashboardInterval? = null,
    title: String = stringResource(TextKey.chart),
    calendar: CalendarType = LocalCalendar.current,
) {
    val dateTextProvider = rememberDateTextProvider(calendar)
    val chartText = DashboardChartText(
        seasons = listOf(
            stringResource(TextKey.spring),
            stringResource(TextKey.summer),
            stringResource(TextKey.autumn),
            stringResource(TextKey.winter),
        ),
        quarterPrefix = stringResource(TextKey.quarter),
        weekPrefix = stringResource(TextKey.week),
    )
    val otherLabel = stringResource(TextKey.other)
    // Points with a non-finite value are dropped; a missing secondary value still keeps the point.
    // The label mapping reruns only when one of these keys changes.
    val data = remember(items, interval, calendar, dateTextProvider, chartText, otherLabel) {
        // Drop points with non-finite values and give dated or "other" points their display label.
        items
            .filter { it.value.isFinite() && (it.secondaryValue?.isFinite() ?: true) }
            .map { item ->
                val date = item.date
                when {
                    // A date label wins over the "other" label, so a dated point keyed "other"
                    // still shows its date.
                    interval != null && date != null -> item.copy(
                        label = dashboardChartLabel(date, interval, calendar, dateTextProvider, chartText),
                    )
                    item.key == "other" -> item.copy(label = otherLabel)
                    else -> item
                }
            }
    }
    // This runs before the empty check, so it is called on every composition, including empty
    // ones.
    val drawn = animatedDashboardData(data)

    if (data.isEmpty()) {
        Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(emptyMessage, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            // Whitespace-only detail counts as blank, so no spacer is drawn.
            if (!emptyDetail.isBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    emptyDetail,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                )
            }
        }
        return
    }

    // Declared after the early return, so an empty composition drops this state and the dialog
    // comes back closed.
    var expanded by remember { mutableStateOf(false) }
    // snap() turns off the plot's own animation; the card gets the animated values through drawn.
    KoalaPlotTheme(animationSpec = snap()) {
        DashboardChartCard(
            data = data,
            drawn = drawn,
            style = style,
            quantity = quantity,
            color = color,
            modifier = modifier,
            onExpand = { expanded = true },
        )
    }

    if (expanded) {
        // Full width lets the expanded chart size itself instead of taking the platform's default
        // dialog width.
        Dialog(
            onDismissRequest = remember { { expanded = false } },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            ExpandedWidgetChart(
                title = title,
                data = data,
                drawn = drawn,
                style = style,
                quantity = quantity,
                color = color,
                onClose = { expanded = false },
            )
        }
    }
}
