// Left out of the build (README): settings callbacks of WidgetSettings.kt in the first commit that belong to another
// design of the widget settings. They write fields DashboardWidgetSettings doesn't have (id, topCount, selectedId,
// selectedIds, calendarType, allSourceTypes, relatedIds, days, customerId(s), day, stringValue, shortcutIds) through
// setSettings/settingsOf, which nothing declares; WidgetSettingsFields writes the settings fields directly.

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

private fun onIntChanged(settingsState: MutableState<DashboardWidgetSettings>, value: Int) {
    // The chosen number is stored as topCount.
    settingsState.value = settingsState.value.copy(topCount = value)
}

// Callbacks that update the dashboard widget settings state, and labels for the calendar and day pickers.

internal fun onIdsSelected(
    settingsState: MutableState<DashboardWidgetSettings>,
    ids: Set<String>
) = setSettings(
    settingsState,
    settingsOf(settingsState).copy(selectedId = null, selectedIds = ids.mapNotNull { it.toLongOrNull() })
)

internal fun onCalendarTypeSelected(
    settingsState: MutableState<DashboardWidgetSettings>,
    type: CalendarType?
) = setSettings(settingsState, settingsOf(settingsState).copy(calendarType = type))

/**
 * Every SourceType entry is always written here whatever was picked; ids that do not parse as Long
 * are dropped from relatedIds.
 */

internal fun onSourceTypesSelected(
    settingsState: MutableState<DashboardWidgetSettings>,
    ids: Set<String>
) = setSettings(
    settingsState,
    settingsOf(settingsState).copy(
        sourceTypes = SourceType.entries.toList(),
        allSourceTypes = false,
        relatedIds = ids.mapNotNull { it.toLongOrNull() }
    )
)

internal fun onDaysChanged(
    settingsState: MutableState<DashboardWidgetSettings>,
    value: String
) {
    // Accept an empty field (clears the value) or a whole number between 0 and 365
    if (value.isEmpty() || value.toIntOrNull() in 0..365) {
        // An empty value clears days, since it gives null.
        setSettings(settingsState, settingsOf(settingsState).copy(days = value.toIntOrNull()))
    }
}

internal fun onItemsSelected(
    selectedNamesState: MutableState<Map<Long, String>>,
    settingsState: MutableState<DashboardWidgetSettings>,
    items: List<SimpleListItem>
) {
    // Replaces the whole name map; if two items share an id, the later name wins.
    setSelectedNames(selectedNamesState, items.associate { it.id to it.name })
    // The single customerId is cleared whenever the list is set.
    setSettings(settingsState, settingsOf(settingsState).copy(customerId = null, customerIds = items.map { it.id }))
}

internal fun onDayValueChanged(
    settingsState: MutableState<DashboardWidgetSettings>,
    day: Int
) = setSettings(settingsState, settingsOf(settingsState).copy(day = day))

internal fun onStringChanged(
    settingsState: MutableState<DashboardWidgetSettings>,
    value: String
) = setSettings(settingsState, settingsOf(settingsState).copy(stringValue = value))

/**
 * Result keeps the order of shortcuts, not of the selection set, and ids matching no shortcut are
 * dropped.
 */

internal fun onShortcutsSelected(
    shortcuts: List<DashboardShortcut>,
    settingsState: MutableState<DashboardWidgetSettings>,
    ids: Set<String>
) = setSettings(
    settingsState,
    settingsOf(settingsState).copy(shortcutIds = shortcuts.filter { it.id in ids }.map { it.id })
)
