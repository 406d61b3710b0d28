/*
 * Builds the two dashboard widget dialogs: one adds a new widget from a searchable grid of widget
 * types, the other edits an existing widget's settings. The add dialog keeps only a search string.
 * A type is listed when the view model's canAdd allows it and its title matches the search. The
 * settings dialog keeps a local MutableState copy of the widget's settings, and every field writes
 * a copy() of it; vm.configure receives the result only from the Save button. The list-based
 * fields read option data that the view model loads when the dialog opens. Many small private
 * functions only pass values on, renaming parameters between this file and the shared dropdown,
 * text field, date picker and selection tree components.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.component.AinoDialog
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.X
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.utils.stringResource
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import com.adamglin.phosphoricons.duotone.PaintBucket
import com.adamglin.phosphoricons.duotone.Ruler
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.data.model.DashboardWidgetSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.component.CustomTextField
import androidx.compose.foundation.clickable
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardWidgetSettings
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import com.adamglin.phosphoricons.duotone.CalendarDots
import com.garvatia.aino.data.model.DashboardBalanceSide
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardMetric
import com.garvatia.aino.data.model.DashboardPeriod
import com.garvatia.aino.utils.getDateNow
import com.garvatia.aino.data.model.SourceType
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.ChartBar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.NotePencil
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.PencilSimple
import com.adamglin.phosphoricons.duotone.Scales
import com.adamglin.phosphoricons.duotone.TextT
import com.adamglin.phosphoricons.duotone.TrendUp
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.kmp.ui.component.CustomMultiDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DateSelectionMode
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.collectAsState
import com.garvatia.aino.data.model.isValid
import com.garvatia.aino.i18n.TextKey as TK
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X

/**
 * Entry point of the add dialog. The search text is remembered while the dialog stays composed and
 * starts empty each time it is shown anew.
 */
@Composable
fun AddWidgetDialog(vm: DashboardWidgetsViewModel, onDismiss: () -> Unit) {
    val search = remember { mutableStateOf("") }
    AinoDialog(onDismiss = onDismiss) {
        addWidgetDialogBody(vm, onDismiss, search)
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
    // Keyed on widget.id, so the local copy is reset to widget.settings only when the dialog is
    // shown for a different widget. Changes to widget.settings for the same id do not overwrite
    // edits in progress.
    val sDelegate = remember(widget.id) { mutableStateOf(widget.settings) }
    val calendar = LocalCalendar.current
    val opts = vm.options
    // options stays null while vm.options is loading or has failed. The fields then fall back to
    // empty lists and empty names.
    val options = (opts as? State.Success)?.data
    // Open flag of the custom date range picker, handed down through the body, surface and content
    // functions to the period field.
    val datePopup = remember { mutableStateOf(false) }
    // Runs once per widget id and asks for the option lists that fit the settings at that moment.
    // Later edits do not reload them; only the Retry button reloads.
    androidx.compose.runtime.LaunchedEffect(widget.id) {
        vm.loadOptions(widget.copy(settings = readWidgetSettings(sDelegate)))
    }
    AinoDialog(onDismiss = onDismiss) {
        widgetSettingsDialogBody(widget, onDismiss, sDelegate, options, vm, datePopup, calendar)
    }
}

// Content of the add-widget dialog: title and description, the search field, and the filtered
// grid of widgets that can still be added.
@Composable
private fun AddWidgetDialogContent(vm: DashboardWidgetsViewModel, onDismiss: () -> Unit, search: MutableState<String>) {
    Column(
        modifier = Modifier
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title column takes the row's spare width, so the close button keeps its own size
            // at the end.
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                Text(
                    text = stringResource(TextKey.build_dashboard),
                    style = MaterialTheme.typography.titleLarge
                )

                Text(
                    text = stringResource(TextKey.build_description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Icon(imageVector = PhosphorIcons.Bold.X, null)
            }
        }

        // Typing stores the text in the shared search state, and the filter below reads it on the
        // next composition.
        WidgetTextField(
            value = search.value,
            onValueChange = { value ->
                onSearchChange(search, value)
            },
            title = stringResource(TextKey.search_widgets),
            icon = PhosphorIcons.Duotone.MagnifyingGlass
        )

        // Titles are looked up once per composition, so the filter does not call getTitle again
        // for each comparison.
        val titles = DashboardWidgetType.entries.associateWith { it.getTitle() }
        // A type stays when vm.canAdd allows it and, for a non-blank search, its title contains
        // the text ignoring case. A search for "flow" matches a title "Cash Flow", and a
        // whitespace-only search keeps every addable type.
        val tools = DashboardWidgetType.entries.filter {
            vm.canAdd(it) && (search.value.isBlank() || titles.getValue(it).contains(search.value, true))
        }

        // With a blank search, an empty list means canAdd refused every type; with text, it means
        // nothing matched. The grid below is still composed, only without items.
        if (tools.isEmpty()) Text(
            text = if (search.value.isBlank()) {
                stringResource(TextKey.all_widgets_added)
            } else {
                stringResource(TextKey.no_matching_widgets)
            },
            style = MaterialTheme.typography.bodyMedium
        )

        // remember compares its keys with equals, and tools is a List. The grid content lambda is
        // therefore reused while the filtered types stay the same, even though a new list is built
        // on every composition.
        val content: LazyGridScope.() -> Unit = remember(tools, vm, onDismiss) {
            { addWidgetGridContent(tools, vm, onDismiss, this) }
        }

        // Each column is at least 145 dp wide, with as many as fit. weight(1f, false) lets the
        // grid take the height left under the surface's 700 dp cap without forcing the column to
        // fill it.
        ScrollLazyVerticalGrid(
            columns = GridCells.Adaptive(145.dp),
            modifier = Modifier.weight(1f, false),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            content = content
        )
    }
}

// Size and colour selectors of the widget settings dialog, stacked in a
// column below 360 dp of width and side by side in a row otherwise.
@Composable
private fun BoxWithConstraintsScope.WidgetSizeAndColorSelectors(
    settingsState: MutableState<DashboardWidgetSettings>
) {
    // maxWidth comes from the BoxWithConstraints in WidgetSettingsFields. A width of 340 dp stacks
    // the two selects; 360 dp or more puts them side by side.
    if (maxWidth < 360.dp) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each onSelect is remembered per settingsState, so the dropdown gets the same lambda
            // across compositions. It copies the latest settings and changes only the size or the
            // colour.
            WidgetSelect(
                title = stringResource(TextKey.size),
                value = settingsState.value.size,
                options = DashboardWidgetSize.entries.toList(),
                itemContent = { item ->
                    item.title
                },
                icon = PhosphorIcons.Duotone.Ruler,
                onSelect = remember(settingsState) {
                    { value: DashboardWidgetSize ->
                        settingsState.value = settingsState.value.copy(size = value)
                    }
                }
            )
            WidgetSelect(
                title = stringResource(TextKey.color),
                value = settingsState.value.color,
                options = DashboardWidgetColor.entries.toList(),
                itemContent = { item ->
                    item.title
                },
                icon = PhosphorIcons.Duotone.PaintBucket,
                onSelect = remember(settingsState) {
                    { value: DashboardWidgetColor ->
                        settingsState.value = settingsState.value.copy(color = value)
                    }
                }
            )
        }
    } else {
        // In the row, each select gets weight 1f, so the two share the width equally.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            WidgetSelect(
                title = stringResource(TextKey.size),
                value = settingsState.value.size,
                modifier = Modifier.weight(1f),
                options = DashboardWidgetSize.entries.toList(),
                itemContent = { item ->
                    item.title
                },
                icon = PhosphorIcons.Duotone.Ruler,
                onSelect = remember(settingsState) {
                    { value: DashboardWidgetSize ->
                        settingsState.value = settingsState.value.copy(size = value)
                    }
                }
            )
            WidgetSelect(
                title = stringResource(TextKey.color),
                value = settingsState.value.color,
                modifier = Modifier.weight(1f),
                options = DashboardWidgetColor.entries.toList(),
                itemContent = { item ->
                    item.title
                },
                icon = PhosphorIcons.Duotone.PaintBucket,
                onSelect = remember(settingsState) {
                    { value: DashboardWidgetColor ->
                        settingsState.value = settingsState.value.copy(color = value)
                    }
                }
            )
        }
    }
}

/**
 * Heading for the tree pickers: a 20 dp tinted icon, then the label taking the rest of the width.
 */
@Composable
private fun WidgetSettingsLabel(
    label: String,
    icon: ImageVector,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Single choice over CustomDropdownMenuBox, which works with numeric ids. Each displayed choice
 * gets id index + 1, and a picked id is turned back into a choice by subtracting one. For choices
 * [5, 10, 15] and value 7, the list shown is [7, 5, 10, 15]; 7 has id 1, and picking id 3 sends 10
 * to onSelect.
 */
@Composable
fun <T> WidgetSelect(
    label: String,
    value: T,
    choices: List<T>,
    title: @Composable (T) -> String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    onSelect: (T) -> Unit,
) {
    // Keep the current value selectable even when it is not among the choices,
    // so its label is still shown.
    val displayedChoices = if (value in choices) choices else listOf(value) + choices

    // Labels are computed on every composition because title is composable. They also key the
    // remembered option list, so any changed text rebuilds it.
    val labels = displayedChoices.map { title(it) }

    // selectedOptionId is never below 1, since value is always among displayedChoices. Search is
    // turned on only when the passed choices number more than 15: the 25 font sizes qualify, the
    // 10 limits do not.
    CustomDropdownMenuBox(
        modifier = modifier.fillMaxWidth(),
        label = label,
        leadingIcon = icon,
        optionList = remember(displayedChoices, labels) {
            mutableStateListOf(
                *labels.mapIndexed { index, name ->
                    SimpleListItem(
                        id = index + 1L,
                        title = name,
                    )
                }.toTypedArray()
            )
        },
        selectedOptionId = displayedChoices.indexOf(value) + 1L,
        selectedTitle = title(value),
        onSelect = remember(displayedChoices, onSelect) {
            { id, _, _, _, _ ->
                onSelect(displayedChoices[id.toInt() - 1])
            }
        },
        isSearchAllowed = choices.size > 15,
    )
}

// Text field for widget settings that keeps its own TextFieldValue state.
@Composable
fun WidgetTextField(
    value: String,
    onChange: (String) -> Unit,
    label: String? = null,
    placeholder: String? = null,
    icon: ImageVector? = null,
    maxLength: Int = 200,
    singleLine: Boolean = true
) {
    // Created once from the first value, since remember has no key; later outside values come in
    // only through the effect below. Holding a TextFieldValue keeps the cursor and selection
    // across compositions.
    var field by remember { mutableStateOf(TextFieldValue(value)) }
    // Re-sync the local field when the value changes from outside.
    LaunchedEffect(value) {
        // Replaces the field only when the text really differs. When the parent sends back the
        // text the user just typed, the cursor is not reset to the start, where a fresh
        // TextFieldValue would place it.
        if (field.text != value) field = TextFieldValue(value)
    }
    // Multi-line fields get a minimum height of 140 dp, joined to the outer modifier by the
    // CustomTextField wrapper. Both typing and the IME action update the local field and report
    // only the plain text.
    CustomTextField(
        Modifier.fillMaxWidth(),
        if (singleLine) Modifier else Modifier.heightIn(min = 140.dp),
        value = field,
        onValueChange = { updated ->
            field = updated
            onChange(updated.text)
        },
        onValueChangeFinished = { updated ->
            field = updated
            onChange(updated.text)
        },
        label = label,
        singleLine = singleLine,
        placeholder = placeholder,
        maxLength = maxLength,
        prefixIcon = icon
    )
}

private fun writeWidgetSettings(
    settingsState: MutableState<DashboardWidgetSettings>,
    settings: DashboardWidgetSettings,
): Unit {
    settingsState.value = settings
}

/**
 * A null date gives an empty string, so the range label then shows only the other date.
 */
private fun widgetSettingsDialogDateLabel(
    calendar: CalendarType,
    date: LocalDate?,
): String = date?.toDateSlashString(calendar).orEmpty()

private fun readWidgetTextField(fieldState: MutableState<TextFieldValue>): TextFieldValue =
        fieldState.value

private fun writeWidgetTextField(fieldState: MutableState<TextFieldValue>, value: TextFieldValue) {
    fieldState.value = value
}

private fun addWidgetDialogSearchChanged(searchState: MutableState<String>, it: String) {
    writeAddWidgetSearch(searchState, it)
}

/**
 * Each enum entry has a unique name, which gives each grid item a stable key when the filter
 * changes.
 */
private fun addWidgetDialogToolKey(it: DashboardWidgetType): Any = it.name

// Grid items of the add-widget dialog, keyed by the widget type name.
private fun LazyGridScope.addWidgetDialogToolItems(
    tools: List<DashboardWidgetType>,
    vm: DashboardWidgetsViewModel,
    onDismiss: () -> Unit,
) {
    // One item per tool, all with a null content type. An item's index is resolved against the
    // same tools list that produced its key.
    items(
        count = tools.size,
        key = { i: Int ->
                val it: DashboardWidgetType = tools[i]

                addWidgetDialogToolKey(it = it)
            },
        contentType = { _: Int -> null },
    ) { i: Int ->
        // The cell shows the type's icon and title; a click adds it, then closes the dialog.
        AddWidgetItem(tools, vm, onDismiss)(this, i)
    }
}

// Surface of the add-widget dialog, capped at 700dp in both directions.
@Composable
private fun addWidgetDialogSurface(
    vm: DashboardWidgetsViewModel,
    onDismiss: () -> Unit,
    searchDelegate: MutableState<String>,
) {
    // Width and height are each capped at 700 dp. Below that cap, fillMaxWidth takes the whole
    // width offered.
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

private fun onNameChanged(settingsDelegate: MutableState<DashboardWidgetSettings>, name: String) {
    val old = settingsDelegate.value
    settingsDelegate.value = old.copy(name = name)
}

@Composable
private fun getTitle(size: DashboardWidgetSize): String {
    return size.title
}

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

private fun onColorChanged(
    settingsDelegate: MutableState<DashboardWidgetSettings>,
    color: DashboardWidgetColor,
) {
    val old = settingsDelegate.value
    settingsDelegate.value = old.copy(color = color)
}

// ── Settings dialog ─────────────────────────────────────────────────────────
@Composable
private fun periodTitle(period: DashboardPeriod) = period.getTitle()

// Keeps the current dates, falling back to today where they are unset.
private fun onPeriodChanged(settingsState: MutableState<DashboardWidgetSettings>, period: DashboardPeriod) {
    val settings = settingsState.value
    // When the period changes and startDate is unset but endDate is set, only startDate becomes
    // today. getDateNow is called separately for each end that is unset.
    settingsState.value = settings.copy(
        period = period,
        startDate = settingsState.value.startDate ?: getDateNow(),
        endDate = settingsState.value.endDate ?: getDateNow(),
    )
}

/**
 * Content of the custom range button: a calendar icon, an 8 dp gap, then the date_range text
 * filled with the start and end dates, formatted in the given calendar.
 */
@Composable
private fun RowScope.dateRangeLabel(settingsState: MutableState<DashboardWidgetSettings>, calendar: CalendarType) {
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
    settingsState.value = settingsState.value.copy(
        startDate = startDate,
        endDate = endDate,
    )
}

@Composable
private fun intLabel(number: Int) = number.toString()

@Composable
private fun chartStyleTitle(chartStyle: DashboardChartStyle) = chartStyle.getTitle()

private fun onChartStyleChanged(settingsState: MutableState<DashboardWidgetSettings>, chartStyle: DashboardChartStyle) {
    settingsState.value = settingsState.value.copy(chartStyle = chartStyle)
}

/**
 * Every metric other than AMOUNT gets the product quantity title.
 */
@Composable
private fun metricTitle(metric: DashboardMetric) = if (metric == DashboardMetric.AMOUNT) stringResource(TextKey.amount)
else stringResource(TextKey.product_quantity)

private fun onMetricChanged(settingsState: MutableState<DashboardWidgetSettings>, metric: DashboardMetric) {
    settingsState.value = settingsState.value.copy(metric = metric)
}

/**
 * Every side other than DEBTOR gets the creditors title.
 */
@Composable
private fun balanceSideTitle(balanceSide: DashboardBalanceSide) = if (balanceSide == DashboardBalanceSide.DEBTOR) stringResource(TextKey.debtors)
else stringResource(TextKey.creditors)

private fun onBalanceSideChanged(settingsState: MutableState<DashboardWidgetSettings>, balanceSide: DashboardBalanceSide) {
    settingsState.value = settingsState.value.copy(balanceSide = balanceSide)
}

@Composable
private fun colorTitle(color: DashboardWidgetColor) = color.getTitle()

/**
 * A null type stands for the app's own calendar setting. Every type other than JALALI is shown as
 * Gregorian.
 */
@Composable
internal fun calendarTypeLabel(type: CalendarType?): String =
    when (type) {
        null -> stringResource(TextKey.app_calendar)
        CalendarType.JALALI -> stringResource(TextKey.jalali)
        else -> stringResource(TextKey.gregorian)
    }

@Composable
internal fun dayText(day: Int) = day.toString()

/** Settings fields of the widget settings dialog, shown depending on the widget type. */
@Composable
private fun ColumnScope.WidgetSettingsFields(
    widget: DashboardWidget,
    state: MutableState<DashboardWidgetSettings>,
    options: DashboardOptionsResponse?,
    vm: DashboardWidgetsViewModel,
    datePopup: MutableState<Boolean>,
    calendar: CalendarType?,
) {
    // settings is used only to read the current values. The handlers copy state.value instead, so
    // each edit starts from the latest settings and keeps changes made since this composition.
    val settings = state.value
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(TextKey.custom_title), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // While the custom title is empty, the widget type's own title shows as the placeholder.
        // Titles are limited to 100 characters.
        WidgetTextField(
            value = settings.title,
            onValueChange = { state.value = state.value.copy(title = it) },
            placeholder = widget.type.title,
            icon = PhosphorIcons.Duotone.PencilSimple,
            maxLength = 100,
        )
    }
    // BoxWithConstraints supplies the maxWidth that chooses between stacked and side-by-side size
    // and colour selects.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        WidgetSettingsResponsiveFields(state)
    }
    if (widget.type.timeSeries) {
        // Periods are labelled by their enum names. Picking a period here leaves startDate and
        // endDate as they are.
        WidgetSelect(stringResource(TextKey.time_period), settings.period, DashboardPeriod.entries.toList(), { it.name }, icon = PhosphorIcons.Duotone.CalendarDots) { state.value = state.value.copy(period = it) }
        // The date range button appears only for the CUSTOM period. The button sets datePopup, and
        // the picker reads that flag to open.
        if (settings.period == DashboardPeriod.CUSTOM) {
            Box(contentAlignment = Alignment.TopStart) {
                OutlinedButton({ datePopup.value = true }, Modifier.fillMaxWidth().pointerHoverIcon(PointerIcon.Hand)) {
                    WidgetDateRangeButtonContent(state, calendar)
                }
                // Both dates are written in a single copy, so start and end change together.
                DatePickerDropdownMenu(datePopup, startDate = settings.startDate, endDate = settings.endDate, selectionMode = DateSelectionMode.Range, onDateRangeSelected = { start, end -> state.value = state.value.copy(startDate = start, endDate = end) })
            }
        }
    }
    // The shown name is looked up in the loaded project list. It stays empty until options arrive,
    // or when the stored id is not in that list. The cache key includes the widget id, and
    // clearing sets projectId to null.
    if (widget.type.hasProject) {
        CustomDropdownMenuBox(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.project),
            icon = PhosphorIcons.Duotone.Wrench,
            type = DropdownType.PROJECTS,
            value = settings.projectId,
            name = options?.projects.orEmpty().firstOrNull { it.id == settings.projectId }?.name.orEmpty(),
            key = "DashboardWidgetProject-${widget.id}",
            onSelected = { id, _, _, _, _ -> state.value = state.value.copy(projectId = id) },
            onClear = { state.value = state.value.copy(projectId = null) },
        )
    }
    // Limit choices are 5, 10, and so on up to 50, ten entries in all. A stored limit outside them
    // is still shown first by WidgetSelect.
    if (widget.type.hasLimit) WidgetSelect(stringResource(TextKey.count), settings.limit, (5..50 step 5).toList(), { it.toString() }, icon = PhosphorIcons.Duotone.Hash) { state.value = state.value.copy(limit = it) }
    if (widget.type.hasChart) {
        // Time-series widgets and CASH_FLOW offer only BAR and LINE; other chart widgets offer
        // every style. A stored style outside the offered list stays selectable.
        val styles = if (widget.type.timeSeries || widget.type == DashboardWidgetType.CASH_FLOW) listOf(DashboardChartStyle.BAR, DashboardChartStyle.LINE) else DashboardChartStyle.entries
        WidgetSelect(stringResource(TextKey.chart_style), settings.chartStyle, styles, { it.name }, icon = PhosphorIcons.Duotone.ChartBar) { state.value = state.value.copy(chartStyle = it) }
    }
    if (widget.type.hasQuantityMetric) {
        WidgetSelect(stringResource(TextKey.ranking_metric), settings.metric, DashboardMetric.entries.toList(), { it.name }, icon = PhosphorIcons.Duotone.TrendUp) { state.value = state.value.copy(metric = it) }
    }
    if (widget.type == DashboardWidgetType.DEBTORS_CREDITORS) {
        WidgetSelect(stringResource(TextKey.balance_side), settings.balanceSide, DashboardBalanceSide.entries.toList(), { it.name }, icon = PhosphorIcons.Duotone.Scales) { state.value = state.value.copy(balanceSide = it) }
    }
    // Both account widget types pick from a tree of the loaded accounts; ACCOUNT_CHART also gets a
    // chart colour select.
    if (widget.type == DashboardWidgetType.ACCOUNT || widget.type == DashboardWidgetType.ACCOUNT_CHART) {
        if (widget.type == DashboardWidgetType.ACCOUNT_CHART) {
            WidgetSelect(stringResource(TextKey.chart_color), settings.chartColor, DashboardWidgetColor.entries.toList(), { it.name }, icon = PhosphorIcons.Duotone.PaintBucket) { state.value = state.value.copy(chartColor = it) }
        }
        WidgetSettingsLabel(stringResource(TextKey.accounts_include_children), PhosphorIcons.Duotone.ListStar)
        // The selection joins accountIds with the single accountId. On change, the first key
        // becomes accountId and all keys that parse as numbers become accountIds; other keys are
        // dropped.
        WidgetSelectionTree(
            nodes = options?.accounts.orEmpty().map {
                // Node keys are account ids as strings and parents point at parentId, so the tree
                // follows the account hierarchy. The label keeps only the text after the last " ›
                // ", so "Assets › Cash" shows as "Cash".
                val path = it.name
                WidgetSelectionNode(it.id.toString(), path.substringAfterLast(" › "), it.parentId?.toString())
            },
            selectedKeys = (settings.accountIds + listOfNotNull(settings.accountId)).map { it.toString() }.toSet(),
            multiple = false,
            onSelectedChange = { ids -> state.value = state.value.copy(accountId = ids.firstOrNull()?.toLongOrNull(), accountIds = ids.mapNotNull { it.toLongOrNull() }) },
        )
    }
    if (widget.type == DashboardWidgetType.CALENDAR) {
        // null is the first choice and stands for the app calendar; the named calendar types
        // follow it.
        val calendars = listOf<CalendarType?>(null) + CalendarType.entries
        WidgetSelect(stringResource(TextKey.calendar), settings.calendar, calendars, { it?.name.orEmpty() }, icon = PhosphorIcons.Duotone.CalendarDots) { state.value = state.value.copy(calendar = it) }
    }
    if (widget.type == DashboardWidgetType.BANKING || widget.type == DashboardWidgetType.CASH_FLOW) {
        WidgetSettingsLabel(stringResource(TextKey.banking), PhosphorIcons.Duotone.Bank)
        // allSources decides when it is set. When it is null, BANKING with no chosen sources
        // counts as all visible, while CASH_FLOW never does.
        val allVisible = settings.allSources ?: (widget.type == DashboardWidgetType.BANKING && settings.sourceIds.isEmpty())
        // In the all-visible case, the ticked sources are those whose type is in sourceTypes;
        // sourceTypes [BANK] ticks every loaded bank source. Otherwise, the ticked keys are the
        // stored sourceIds.
        val selected = if (allVisible) options?.sources.orEmpty().filter { it.sourceType in settings.sourceTypes }.map { it.id.toString() }.toSet() else settings.sourceIds.map { it.toString() }.toSet()
        // One group node for each SourceType that occurs among the loaded sources, keyed "group-"
        // plus the type name. BANK and CASH get their own titles; every other type gets the petty
        // cash title.
        val groupNodes = SourceType.entries.filter { type -> options?.sources.orEmpty().any { it.sourceType == type } }.map { type ->
            val title = when (type) { SourceType.BANK -> stringResource(TextKey.banks); SourceType.CASH -> stringResource(TextKey.cashboxes); else -> stringResource(TextKey.petty_cash_accounts) }
            WidgetSelectionNode("group-${type.name}", title, null, false)
        }
        // Each source hangs under the group of its type. A source without a type gets the parent
        // "group-null", which matches no group node.
        val sourceNodes = groupNodes + options?.sources.orEmpty().map { WidgetSelectionNode(it.id.toString(), it.name, "group-${it.sourceType?.name}") }
        // Ticked group keys become sourceTypes, and the other keys become sourceIds. allSources is
        // true only when every present group is ticked: with bank and cash sources loaded and both
        // groups ticked, it is true. With no sources loaded, it is false.
        WidgetSelectionTree(sourceNodes, selected, multiple = true, onSelectedChange = { ids ->
            val groups = ids.filter { it.startsWith("group-") }.mapNotNull { key -> SourceType.entries.find { "group-${it.name}" == key } }.toSet()
            state.value = state.value.copy(allSources = groupNodes.isNotEmpty() && groups.size == groupNodes.size, sourceIds = ids.filter { !it.startsWith("group-") }.mapNotNull { it.toLongOrNull() }, sourceTypes = groups.toList())
        })
    }
    if (widget.type == DashboardWidgetType.RECEIVED_CHEQUES || widget.type == DashboardWidgetType.PAID_CHEQUES) {
        // Empty or non-numeric text stores null. At most three characters fit, so positive values
        // run up to 999.
        WidgetTextField(
            value = settings.dueWithinDays?.toString().orEmpty(),
            onValueChange = { state.value = state.value.copy(dueWithinDays = it.toIntOrNull()) },
            label = stringResource(TextKey.cheque_due_days),
            placeholder = "3",
            icon = PhosphorIcons.Duotone.CalendarDots,
            maxLength = 3,
        )
    }
    if (widget.type == DashboardWidgetType.INVENTORY) {
        // Remembers the titles of products picked in the dropdown, so a chosen product keeps its
        // name even when the loaded options do not include it.
        val cachedNames = remember { mutableStateOf(emptyMap<Long, String>()) }
        // The single productId and the productIds list are merged, without duplicates.
        val ids = (settings.productIds + listOfNotNull(settings.productId)).distinct()
        // The title comes first from a name cached from a selection, then from the loaded product
        // name, then from the product_value text built from the id.
        val selectedProducts = ids.map { id ->
            SimpleListItem(id = id, title = cachedNames.value[id] ?: options?.products.orEmpty().firstOrNull { it.id == id }?.name ?: stringResource(TextKey.product_value, id))
        }
        // A selection moves every product into productIds and clears productId. From then on, only
        // the list form is stored.
        CustomMultiDropdownMenuBox(
            label = stringResource(TextKey.visible_products),
            icon = PhosphorIcons.Duotone.Package,
            type = DropdownType.PRODUCTS,
            items = selectedProducts,
            key = "dashboard-products-${widget.id}",
            productType = DropdownProductType.PRODUCT,
            onSelected = { values ->
                cachedNames.value = cachedNames.value + values.associate { it.id to it.title }
                state.value = state.value.copy(productId = null, productIds = values.map { it.id })
            },
        )
        Text(stringResource(TextKey.inventory_total_hint), style = MaterialTheme.typography.bodySmall)
    }
    if (widget.type == DashboardWidgetType.NOTE) {
        // Font sizes run from 8 to 32, 25 choices, which is enough to turn on the dropdown search.
        WidgetSelect(stringResource(TextKey.font_size), settings.noteFontSize, (8..32).toList(), { it.toString() }, icon = PhosphorIcons.Duotone.TextT) { state.value = state.value.copy(noteFontSize = it) }
        WidgetTextField(
            value = settings.note,
            onValueChange = { state.value = state.value.copy(note = it) },
            label = stringResource(TextKey.note_text),
            icon = PhosphorIcons.Duotone.NotePencil,
            maxLength = 10000,
        )
    }
    if (widget.type == DashboardWidgetType.QUICK_ACCESS || widget.type == DashboardWidgetType.REPORTS) {
        WidgetSettingsLabel(stringResource(TextKey.visible_shortcuts), widget.type.icon)
        // Only shortcuts that the view model allows and that belong to this widget type are
        // offered. Groups are derived from those shortcuts, so a group without shortcuts never
        // appears.
        val shortcuts = dashboardShortcuts.filter { vm.canUseShortcut(it.id) && it.belongsTo(widget.type) }
        val groupNodes = shortcuts.map { it.group }.distinct().map {
            WidgetSelectionNode("group-${it.name}", it.getTitle(), null, false)
        }
        val shortcutNodes = groupNodes + shortcuts.map {
            WidgetSelectionNode(it.id, it.getTitle(), "group-${it.group.name}")
        }
        // Group keys are dropped, and only ids of offered shortcuts are stored. A stored shortcut
        // that is no longer offered is removed at the next change.
        WidgetSelectionTree(shortcutNodes, settings.shortcuts.toSet(), multiple = true, onSelectedChange = { ids -> state.value = state.value.copy(shortcuts = ids.filter { id -> shortcuts.any { it.id == id } }) })
    }
    // Widget types marked localOnly show no spinner while options load.
    if (vm.options is State.Loading && !widget.type.localOnly) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
    // Retry reloads the options for the edited settings, not for the settings the dialog opened
    // with.
    if (vm.options is State.Error) TextButton({ vm.loadOptions(widget.copy(settings = state.value)) }, Modifier.pointerHoverIcon(PointerIcon.Hand)) { Text("Retry") }
}

/**
 * Save path: the edited copy replaces the widget's settings in vm.configure, and only then is the
 * dialog closed. Cancel and the close icon skip this step, so the edits are dropped.
 */
private fun saveWidgetSettings(
    vm: DashboardWidgetsViewModel,
    widget: DashboardWidget,
    onDismiss: () -> Unit,
    state: MutableState<DashboardWidgetSettings>,
) {
    vm.configure(widget.copy(settings = state.value))
    onDismiss()
}

// Rounded surface of the widget settings dialog, capped in width and height,
// that hosts the dialog body.
@Composable
private fun widgetSettingsDialogSurface(
    widget: DashboardWidget,
    onDismiss: () -> Unit,
    sState: MutableState<DashboardWidgetSettings>,
    options: DashboardOptionsResponse?,
    vm: DashboardWidgetsViewModel,
    datePopup: MutableState<Boolean>,
    calendar: CalendarType
) {
    // Capped at 580 dp wide and 760 dp tall, with rounded corners and the default Surface colour.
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
        // Id 1 picks index 0; id 0 gives index -1 and calls nothing.
        onSelect(displayedChoices[index])
    }
}

/**
 * Returns a handler that ignores its argument, empties the field (cursor at the start) and reports
 * an empty string.
 */
private fun clearTextField(
    onChange: (String) -> Unit,
    fieldState: MutableState<TextFieldValue>
): (TextFieldValue) -> Unit = {
    fieldState.value = TextFieldValue()
    onChange("")
}

/**
 * Returns a handler that stores the whole TextFieldValue locally and reports only its text.
 */
private fun onChangeTextField(
    onChange: (String) -> Unit,
    fieldState: MutableState<TextFieldValue>
): (TextFieldValue) -> Unit = { input ->
    fieldState.value = input
    onChange(input.text)
}

// Call forms of this file, handed on to the settled components and to this file's own pieces.

private fun DashboardWidgetSettings.copy(name: String) = copy(title = name)

/**
 * Reads SimpleListItem's name under the title naming used in this file.
 */
private val SimpleListItem.title: String get() = name

/**
 * Builds a SimpleListItem from this file's title naming.
 */
private fun SimpleListItem(id: Long, title: String) = SimpleListItem(id = id, name = title)

private fun readWidgetSettings(settingsState: MutableState<DashboardWidgetSettings>): DashboardWidgetSettings =
    settingsState.value

/**
 * Search edits pass from onSearchChange to addWidgetDialogSearchChanged to writeAddWidgetSearch,
 * which stores the text.
 */
private fun onSearchChange(searchState: MutableState<String>, value: String) = addWidgetDialogSearchChanged(searchState, value)

private fun writeAddWidgetSearch(searchState: MutableState<String>, value: String) {
    searchState.value = value
}

private fun dateLabel(calendar: CalendarType, date: LocalDate?): String = widgetSettingsDialogDateLabel(calendar, date)

/**
 * Connects the remembered grid content lambda, whose receiver is LazyGridScope, to
 * addWidgetDialogToolItems.
 */
private fun addWidgetGridContent(
    tools: List<DashboardWidgetType>,
    vm: DashboardWidgetsViewModel,
    onDismiss: () -> Unit,
    scope: LazyGridScope,
) = scope.addWidgetDialogToolItems(tools, vm, onDismiss)

/**
 * Renames onDismiss to the shared dialog's onDismissRequest. The two overloads differ by that
 * parameter name, so calls with onDismiss land here.
 */
@Composable
private fun AinoDialog(onDismiss: () -> Unit, content: @Composable () -> Unit) =
    AinoDialog(onDismissRequest = onDismiss, content = content)

/**
 * The add dialog is built as AddWidgetDialog, addWidgetDialogBody, addWidgetDialogSurface,
 * addWidgetDialogContent, then AddWidgetDialogContent. Each step passes on the same view model,
 * dismiss callback and search state.
 */
@Composable
private fun addWidgetDialogBody(vm: DashboardWidgetsViewModel, onDismiss: () -> Unit, search: MutableState<String>) =
    addWidgetDialogSurface(vm, onDismiss, search)

@Composable
private fun addWidgetDialogContent(vm: DashboardWidgetsViewModel, onDismiss: () -> Unit, search: MutableState<String>) =
    AddWidgetDialogContent(vm, onDismiss, search)

/**
 * The settings dialog goes through body, surface and content in the same way, carrying the shared
 * settings state, the options, the date popup flag and the calendar.
 */
@Composable
private fun widgetSettingsDialogBody(
    widget: DashboardWidget,
    onDismiss: () -> Unit,
    settingsState: MutableState<DashboardWidgetSettings>,
    options: DashboardOptionsResponse?,
    vm: DashboardWidgetsViewModel,
    datePopup: MutableState<Boolean>,
    calendar: CalendarType,
) = widgetSettingsDialogSurface(widget, onDismiss, settingsState, options, vm, datePopup, calendar)

// Body of the widget settings dialog: its title and close button, the widget's settings fields in a scrolling column,
// and the cancel and save buttons.
@Composable
private fun widgetSettingsDialogContent(
    widget: DashboardWidget,
    onDismiss: () -> Unit,
    sState: MutableState<DashboardWidgetSettings>,
    options: DashboardOptionsResponse?,
    vm: DashboardWidgetsViewModel,
    datePopup: MutableState<Boolean>,
    calendar: CalendarType,
) {
    // Header row, scrolling fields, then the button row, with 24 dp padding and 16 dp gaps.
    Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(TextKey.widget_settings, widget.displayTitle),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge
            )
            IconButton(onClick = onDismiss, modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)) {
                Icon(imageVector = PhosphorIcons.Bold.X, null)
            }
        }
        // weight(1f, false) lets the fields shrink below their natural height inside the 760 dp
        // cap and scroll there, keeping the header and the buttons visible. With few fields, the
        // column keeps its natural height.
        Column(
            modifier = Modifier.weight(1f, false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            WidgetSettingsFields(widget, sState, options, vm, datePopup, calendar)
        }
        // Cancel and Save sit at the end of the row, 8 dp apart.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
            TextButton(onClick = onDismiss, modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)) {
                Text(stringResource(TextKey.cancel))
            }
            Button(
                onClick = { saveWidgetSettings(vm, widget, onDismiss, sState) },
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Text(stringResource(TextKey.save))
            }
        }
    }
}

@Composable
private fun BoxWithConstraintsScope.WidgetSettingsResponsiveFields(settingsState: MutableState<DashboardWidgetSettings>) =
    WidgetSizeAndColorSelectors(settingsState)

/**
 * A null calendar falls back to LocalCalendar.
 */
@Composable
private fun RowScope.WidgetDateRangeButtonContent(settingsState: MutableState<DashboardWidgetSettings>, calendar: CalendarType?) =
    dateRangeLabel(settingsState, calendar ?: LocalCalendar.current)

// The field form the dialog calls: onValueChange, with title or label, icon or leadingIcon.
@Composable
internal fun WidgetTextField(
    value: String,
    onValueChange: (String) -> Unit,
    title: String? = null,
    label: String? = title,
    placeholder: String? = null,
    icon: ImageVector? = null,
    leadingIcon: ImageVector? = icon,
    maxLength: Int = 200,
    singleLine: Boolean = true,
) = WidgetTextField(value, onValueChange, label, placeholder, leadingIcon, maxLength, singleLine)

// The select form the size and colour selectors call: a title, the options, and each option's text.
@Composable
private fun <T> WidgetSelect(
    value: T,
    title: String,
    options: List<T>,
    itemContent: @Composable (T) -> String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    onSelect: (T) -> Unit,
) = WidgetSelect(title, value, options, itemContent, modifier, icon, onSelect)

/**
 * selectedKeys, when given, replaces selected. The multiple flag is passed on as cascade.
 */
@Composable
private fun WidgetSelectionTree(
    nodes: List<WidgetSelectionNode>,
    selected: Set<String> = emptySet(),
    selectedKeys: Set<String> = selected,
    multiple: Boolean,
    onSelectedChange: (Set<String>) -> Unit,
) = WidgetSelectionTree(nodes, selectedKeys, cascade = multiple, onChange = onSelectedChange)

/**
 * Selections that arrive with a null id are dropped, so onSelect always gets a real id.
 * isSearchAllowed is passed on as searchEnabled.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    label: String,
    leadingIcon: ImageVector?,
    optionList: SnapshotStateList<SimpleListItem>,
    selectedOptionId: Long,
    selectedTitle: String,
    onSelect: (Long, String, String?, Any?, Boolean) -> Unit,
    isSearchAllowed: Boolean,
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = label,
    leadingIcon = leadingIcon,
    searchEnabled = isSearchAllowed,
    items = optionList,
    selectedItemId = selectedOptionId,
    selectedItemName = selectedTitle,
    onItemSelected = { id, title, secondTitle, extra, isCategory ->
        if (id != null) onSelect(id, title, secondTitle, extra, isCategory)
    },
)

/**
 * Project form: a dropdown type is passed in place of an item list. onClear is passed as
 * onRemoveSelectedItem and key as cacheKey.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    label: String,
    icon: ImageVector?,
    type: DropdownType,
    value: Long?,
    name: String,
    key: String,
    onSelected: (Long?, String, String?, Any?, Boolean) -> Unit,
    onClear: () -> Unit,
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = label,
    leadingIcon = icon,
    dropdownType = type,
    selectedItemId = value,
    selectedItemName = name,
    onItemSelected = onSelected,
    onRemoveSelectedItem = onClear,
    cacheKey = key,
)

/**
 * Passes items, onSelected and key on as the multi-select's selectedItems, onSelectedItemsChange
 * and viewModelKey.
 */
@Composable
private fun CustomMultiDropdownMenuBox(
    label: String,
    icon: ImageVector?,
    type: DropdownType,
    items: List<SimpleListItem>,
    key: String,
    productType: DropdownProductType,
    onSelected: (List<SimpleListItem>) -> Unit,
) = CustomMultiDropdownMenuBox(
    label = label,
    icon = icon,
    type = type,
    selectedItems = items,
    onSelectedItemsChange = onSelected,
    viewModelKey = key,
    productType = productType,
)

// The text field under this file's names; the finished edit is handed on when the field's IME action runs.
@Composable
private fun CustomTextField(
    modifier: Modifier,
    fieldModifier: Modifier,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onValueChangeFinished: (TextFieldValue) -> Unit,
    label: String?,
    singleLine: Boolean,
    placeholder: String?,
    maxLength: Int,
    prefixIcon: ImageVector?,
) = CustomTextField(
    modifier = modifier.then(fieldModifier),
    value = value,
    onValueChange = onValueChange,
    label = label.orEmpty(),
    placeholder = placeholder,
    leadingIcon = prefixIcon,
    maxLength = maxLength,
    singleLine = singleLine,
    onImeAction = { onValueChangeFinished(value) },
)

/**
 * Passes the expanded flag on unchanged and renames onDateRangeSelected to onRangeSelected.
 */
@Composable
private fun DatePickerDropdownMenu(
    expanded: MutableState<Boolean>,
    startDate: LocalDate?,
    endDate: LocalDate?,
    selectionMode: DateSelectionMode,
    onDateRangeSelected: (LocalDate, LocalDate) -> Unit,
) = DatePickerDropdownMenu(
    expanded,
    startDate = startDate,
    endDate = endDate,
    selectionMode = selectionMode,
    onRangeSelected = onDateRangeSelected,
)
