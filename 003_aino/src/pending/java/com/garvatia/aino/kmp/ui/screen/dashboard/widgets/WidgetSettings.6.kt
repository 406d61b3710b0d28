package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarDots
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardBalanceSide
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardMetric
import com.garvatia.aino.data.model.DashboardPeriod
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.data.model.DashboardWidgetSettings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.getDateNow
import kotlinx.datetime.LocalDate

// ── Settings dialog ─────────────────────────────────────────────────────────

@Composable
private fun periodTitle(period: DashboardPeriod) = period.getTitle()

// Keeps the current dates, falling back to today where they are unset.
private fun onPeriodChanged(settingsState: MutableState<DashboardWidgetSettings>, period: DashboardPeriod) {
    val settings = settingsState.value
    // Only dates that are unset are filled with today, so a range the user already picked survives
    // a period change. Each handler assigns a new copy, because writing the whole value is what
    // notifies readers of the MutableState.
    settingsState.value = settings.copy(
        period = period,
        startDate = settingsState.value.startDate ?: getDateNow(),
        endDate = settingsState.value.endDate ?: getDateNow(),
    )
}

@Composable
private fun RowScope.dateRangeLabel(settingsState: MutableState<DashboardWidgetSettings>, calendar: CalendarType) {
    // The icon has no content description, so the text label alone carries the meaning for
    // accessibility services.
    Icon(PhosphorIcons.Duotone.CalendarDots, null, Modifier.size(20.dp))
    Spacer(Modifier.width(8.dp))
    Text(
        stringResource(
            TextKey.date_range,
            dateLabel(calendar, settingsState.value.startDate),
            dateLabel(calendar, settingsState.value.endDate)
        )
    )
}

private fun onDateRangeChanged(settingsState: MutableState<DashboardWidgetSettings>, startDate: LocalDate, endDate: LocalDate) {
    // Both ends are written in one assignment, so readers never see a new start paired with the
    // old end.
    settingsState.value = settingsState.value.copy(
        startDate = startDate,
        endDate = endDate,
    )
}

private fun onIdChanged(
    settingsState: MutableState<DashboardWidgetSettings>,
    id: Long,
    title: String,
    secondTitle: String,
    metric: Any?,
    isCategory: Boolean,
) {
    // Only id is written here, and every other setting is carried over unchanged.
    settingsState.value = settingsState.value.copy(
        id = id,
    )
}

@Composable
private fun intLabel(number: Int) = number.toString()
private fun onIntChanged(settingsState: MutableState<DashboardWidgetSettings>, value: Int) {
    // The chosen number is stored as topCount.
    settingsState.value = settingsState.value.copy(topCount = value)
}

@Composable
private fun chartStyleTitle(chartStyle: DashboardChartStyle) = chartStyle.getTitle()
private fun onChartStyleChanged(settingsState: MutableState<DashboardWidgetSettings>, chartStyle: DashboardChartStyle) {
    settingsState.value = settingsState.value.copy(chartStyle = chartStyle)
}

/**
 * Any metric other than AMOUNT is labelled as product quantity.
 */
@Composable
private fun metricTitle(metric: DashboardMetric) = if (metric == DashboardMetric.AMOUNT) stringResource(TextKey.amount)
else stringResource(TextKey.product_quantity)

private fun onMetricChanged(settingsState: MutableState<DashboardWidgetSettings>, metric: DashboardMetric) {
    settingsState.value = settingsState.value.copy(metric = metric)
}

/**
 * Any side other than DEBTOR is labelled as creditors.
 */
@Composable
private fun balanceSideTitle(balanceSide: DashboardBalanceSide) = if (balanceSide == DashboardBalanceSide.DEBTOR) stringResource(TextKey.debtors)
else stringResource(TextKey.creditors)

private fun onBalanceSideChanged(settingsState: MutableState<DashboardWidgetSettings>, balanceSide: DashboardBalanceSide) {
    settingsState.value = settingsState.value.copy(balanceSide = balanceSide)
}

@Composable
private fun colorTitle(color: DashboardWidgetColor) = color.getTitle()

private fun onColorChanged(settingsState: MutableState<DashboardWidgetSettings>, color: DashboardWidgetColor) {
    settingsState.value = settingsState.value.copy(color = color)
}
