/*
 * Shows a calendar inside a drop-down menu and lets the user pick one date or a date range.
 * DatePickerDropdownMenu creates a picker state with createDatePickerUiState and keeps it while
 * its inputs stay the same. It changes that state through focusMonth, setRange, focusDate,
 * selectRangeDate and selectSingleDate. MonthDaysGrid draws the weekday header and the weeks that
 * buildMonthCells returns, and it calls the picker back for each day, so the picker decides each
 * cell's colours and taps. Single mode closes the menu after an accepted tap; Range mode closes on
 * cancel, on confirm or on dismiss.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalFinancialYearEndDate
import com.garvatia.aino.kmp.ui.theme.LocalFinancialYearStartDate
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getPhosphorIconsBoldCaretEnd
import com.garvatia.aino.platform.getPhosphorIconsBoldCaretStart
import com.garvatia.aino.utils.DateHelper
import kotlinx.datetime.LocalDate

/**
 * A month calendar in a drop-down menu. In Single mode a tap picks the date and closes the menu;
 * in Range mode taps set the start and then the end, presets fill both, and confirm hands them on.
 * Dates outside [minDate]..[maxDate] can't be picked.
 */
@Composable
fun DatePickerDropdownMenu(
    expanded: MutableState<Boolean>,
    calendarType: CalendarType = LocalCalendar.current,
    startDate: LocalDate? = null,
    endDate: LocalDate? = null,
    selectionMode: DateSelectionMode = DateSelectionMode.Single,
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
    onDateSelected: (LocalDate) -> Unit = { },
    onRangeSelected: (LocalDate, LocalDate) -> Unit = { _, _ -> },
) {
    // Dismissing the menu only clears expanded and calls neither onDateSelected nor
    // onRangeSelected, so the caller hears nothing.
    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
        // The same bounds feed the state factory, both month arrows, each cell's enabled flag and
        // each tap, so all of them use one set of limits.
        val bounds = DateBounds(minDate, maxDate)
        // minDate and maxDate stand in for bounds among the keys, so a change to any input of the
        // factory builds a fresh state and drops the selection in progress.
        val state = remember(calendarType, selectionMode, startDate, endDate, minDate, maxDate) {
            createDatePickerUiState(calendarType, selectionMode, startDate, endDate, bounds)
        }
        // Composition locals can be read only during composition, so the financial-year dates are
        // read here and captured by the chip callbacks, which are not composable.
        val financialYearStart = LocalFinancialYearStartDate.current
        val financialYearEnd = LocalFinancialYearEndDate.current
        Column(Modifier.width(320.dp).padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (selectionMode == DateSelectionMode.Range) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // There is one chip per preset, in the order of the enum's entries. A preset
                    // that resolvePresetRange maps to null leaves the state unchanged when tapped;
                    // otherwise the range is set first and the state is then focused on its start.
                    DateRangePreset.entries.forEach { preset ->
                        AssistChip(
                            onClick = {
                                resolvePresetRange(preset, calendarType, minDate, maxDate, financialYearStart, financialYearEnd)
                                    ?.let { (start, end) ->
                                        state.setRange(start, end)
                                        state.focusDate(start)
                                    }
                            },
                            label = { Text(stringResource(preset.titleKey())) },
                        )
                    }
                }
            }
            // visibleMonth is read once, so the title, both arrows and the grid all work from the
            // same month.
            val month = state.visibleMonth
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // plusMonths(-1) gives the previous month. Its arrow is enabled only when
                // canNavigateToMonth accepts that month under the same bounds as the cells.
                val previous = month.plusMonths(-1)
                IconButton(
                    onClick = { state.focusMonth(previous.year, previous.month) },
                    enabled = canNavigateToMonth(calendarType, previous, bounds),
                ) { Icon(getPhosphorIconsBoldCaretStart(), null) }
                // The title joins the visible month's year and month values with a slash.
                Text(
                    "${month.year}/${month.month}",
                    Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                val next = month.plusMonths(1)
                IconButton(
                    onClick = { state.focusMonth(next.year, next.month) },
                    enabled = canNavigateToMonth(calendarType, next, bounds),
                ) { Icon(getPhosphorIconsBoldCaretEnd(), null) }
            }
            MonthDaysGrid(calendarType, month) { day, date ->
                val enabled = bounds.contains(date)
                val rangeStart = state.rangeStart
                val rangeEnd = state.rangeEnd
                // In Range mode both ends are drawn as selected; in Single mode only selectedDate
                // is.
                val selected = if (selectionMode == DateSelectionMode.Range) {
                    date == rangeStart || date == rangeEnd
                } else {
                    date == state.selectedDate
                }
                // Only dates strictly between the two ends count as in range, and no date does
                // while either end is missing. For example, with a range from the 3rd to the 6th,
                // the 4th and 5th get the container colour and the 3rd and 6th get the primary
                // colour.
                val inRange = rangeStart != null && rangeEnd != null && date > rangeStart && date < rangeEnd
                val background = when {
                    selected -> MaterialTheme.colorScheme.primary
                    inRange -> MaterialTheme.colorScheme.primaryContainer
                    else -> Color.Transparent
                }
                // The order of the cases matters. A selected date keeps onPrimary text even when
                // it is out of bounds, and a disabled date inside a range gets the outline colour,
                // not onPrimaryContainer.
                val textColor = when {
                    selected -> MaterialTheme.colorScheme.onPrimary
                    !enabled -> MaterialTheme.colorScheme.outline
                    inRange -> MaterialTheme.colorScheme.onPrimaryContainer
                    else -> MaterialTheme.colorScheme.onSurface
                }
                // clickable(enabled = enabled) ignores taps on out-of-bounds dates, though those
                // dates are still drawn.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .background(background, CircleShape)
                        .clickable(enabled = enabled) {
                            // A Range tap only updates the state; the menu stays open until
                            // confirm or cancel.
                            if (selectionMode == DateSelectionMode.Range) {
                                state.selectRangeDate(date, bounds)
                            } else if (state.selectSingleDate(date, bounds)) {
                                expanded.value = false
                                onDateSelected(date)
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(day.toString(), color = textColor, style = MaterialTheme.typography.bodyMedium)
                }
            }
            if (selectionMode == DateSelectionMode.Range) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = { expanded.value = false }) { Text(stringResource(TextKey.cancel)) }
                    // start is read during composition, but rangeEnd is read when confirm is
                    // clicked. Confirm stays disabled until a start exists.
                    val start = state.rangeStart
                    TextButton(
                        enabled = start != null,
                        onClick = {
                            if (start != null) {
                                expanded.value = false
                                // With no end chosen, the range is a single day: a start of the
                                // 5th alone gives onRangeSelected(5th, 5th).
                                onRangeSelected(start, state.rangeEnd ?: start)
                            }
                        },
                    ) { Text(stringResource(TextKey.confirm)) }
                }
            }
        }
    }
}

/**
 * A month's weekday row and day cells as [buildMonthCells] lays them out, Saturday first; each day
 * of the month is drawn by [dayContent] in its square cell, the blank cells stay empty.
 */
@Composable
fun MonthDaysGrid(calendarType: CalendarType, month: DateHelper, dayContent: @Composable (day: Int, date: LocalDate) -> Unit) {
    // Each localized weekday name is cut to its first two characters, so Saturday shows as Sa.
    Row(Modifier.fillMaxWidth()) {
        weekDayKeys.forEach { key ->
            Text(
                stringResource(key).take(2),
                Modifier.weight(1f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    // chunked(WeekDays) splits the flat cell list into rows of WeekDays cells, and each chunk
    // becomes one Row.
    buildMonthCells(calendarType, month.year, month.month).chunked(WeekDays).forEach { week ->
        Row(Modifier.fillMaxWidth()) {
            week.forEach { cell ->
                val date = cell.gregorianDate
                // Every cell, blank or not, gets an equal-weight square, so blank cells keep the
                // day columns lined up under the header.
                Box(Modifier.weight(1f).aspectRatio(1f).padding(2.dp), contentAlignment = Alignment.Center) {
                    if (date != null && cell.day != null) dayContent(cell.day, date)
                }
            }
        }
    }
}

/** Saturday first, as [buildMonthCells] lays the weeks out. */
private val weekDayKeys = listOf(
    TextKey.saturday, TextKey.sunday, TextKey.monday, TextKey.tuesday,
    TextKey.wednesday, TextKey.thursday, TextKey.friday,
)

/**
 * The when has no else branch, so a new DateRangePreset entry won't compile until it gets a label
 * key here.
 */
private fun DateRangePreset.titleKey(): TextKey = when (this) {
    DateRangePreset.Today -> TextKey.today
    DateRangePreset.Yesterday -> TextKey.yesterday
    DateRangePreset.ThisWeek -> TextKey.this_week
    DateRangePreset.ThisMonth -> TextKey.this_month
    DateRangePreset.ThisYear -> TextKey.this_year
    DateRangePreset.FiscalYear -> TextKey.fiscal_year
}
