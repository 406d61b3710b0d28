package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.CalendarDots
import com.adamglin.phosphoricons.duotone.ChartBar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.NotePencil
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.PaintBucket
import com.adamglin.phosphoricons.duotone.PencilSimple
import com.adamglin.phosphoricons.duotone.Scales
import com.adamglin.phosphoricons.duotone.TextT
import com.adamglin.phosphoricons.duotone.TrendUp
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardBalanceSide
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardMetric
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.DashboardPeriod
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.data.model.DashboardWidgetSettings
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomMultiDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DateSelectionMode
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel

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
    val settings = state.value
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(TextKey.custom_title), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        WidgetTextField(
            value = settings.title,
            onValueChange = { state.value = state.value.copy(title = it) },
            placeholder = widget.type.title,
            icon = PhosphorIcons.Duotone.PencilSimple,
            maxLength = 100,
        )
    }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        WidgetSettingsResponsiveFields(state)
    }
    if (widget.type.timeSeries) {
        WidgetSelect(stringResource(TextKey.time_period), settings.period, DashboardPeriod.entries.toList(), { it.name }, icon = PhosphorIcons.Duotone.CalendarDots) { state.value = state.value.copy(period = it) }
        // The date range button is only shown for the CUSTOM period.
        if (settings.period == DashboardPeriod.CUSTOM) {
            Box(contentAlignment = Alignment.TopStart) {
                OutlinedButton({ datePopup.value = true }, Modifier.fillMaxWidth().pointerHoverIcon(PointerIcon.Hand)) {
                    WidgetDateRangeButtonContent(state, calendar)
                }
                // Start and end are written in one copy so the state never holds half of a new
                // range.
                DatePickerDropdownMenu(datePopup, startDate = settings.startDate, endDate = settings.endDate, selectionMode = DateSelectionMode.Range, onDateRangeSelected = { start, end -> state.value = state.value.copy(startDate = start, endDate = end) })
            }
        }
    }
    if (widget.type.hasProject) {
        CustomDropdownMenuBox(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.project),
            icon = PhosphorIcons.Duotone.Wrench,
            type = DropdownType.PROJECTS,
            value = settings.projectId,
            key = "DashboardWidgetProject-${widget.id}",
            onSelected = { id, _, _, _, _ -> state.value = state.value.copy(projectId = id) },
            onClear = { state.value = state.value.copy(projectId = null) },
        )
    }
    // The limit options are 5, 10, … 50, which makes ten choices.
    if (widget.type.hasLimit) WidgetSelect(stringResource(TextKey.count), settings.limit, (5..50 step 5).toList(), { it.toString() }, icon = PhosphorIcons.Duotone.Hash) { state.value = state.value.copy(limit = it) }
    if (widget.type.hasChart) {
        // Time-series and CASH_FLOW widgets only offer BAR and LINE. Other chart widgets get every
        // style.
        val styles = if (widget.type.timeSeries || widget.type == DashboardWidgetType.CASH_FLOW) listOf(DashboardChartStyle.BAR, DashboardChartStyle.LINE) else DashboardChartStyle.entries
        WidgetSelect(stringResource(TextKey.chart_style), settings.chartStyle, styles, { it.name }, icon = PhosphorIcons.Duotone.ChartBar) { state.value = state.value.copy(chartStyle = it) }
    }
    if (widget.type.hasQuantityMetric) {
        WidgetSelect(stringResource(TextKey.ranking_metric), settings.metric, DashboardMetric.entries.toList(), { it.name }, icon = PhosphorIcons.Duotone.TrendUp) { state.value = state.value.copy(metric = it) }
    }
    if (widget.type == DashboardWidgetType.DEBTORS_CREDITORS) {
        WidgetSelect(stringResource(TextKey.balance_side), settings.balanceSide, DashboardBalanceSide.entries.toList(), { it.name }, icon = PhosphorIcons.Duotone.Scales) { state.value = state.value.copy(balanceSide = it) }
    }
    if (widget.type == DashboardWidgetType.ACCOUNT || widget.type == DashboardWidgetType.ACCOUNT_CHART) {
        if (widget.type == DashboardWidgetType.ACCOUNT_CHART) {
            WidgetSelect(stringResource(TextKey.chart_color), settings.chartColor, DashboardWidgetColor.entries.toList(), { it.name }, icon = PhosphorIcons.Duotone.PaintBucket) { state.value = state.value.copy(chartColor = it) }
        }
        WidgetSettingsLabel(stringResource(TextKey.accounts_include_children), PhosphorIcons.Duotone.ListStar)
        WidgetSelectionTree(
            nodes = options?.accounts.orEmpty().map {
                val path = it.name
                // Only the last segment of the name is shown, e.g. "Assets › Cash" becomes "Cash".
                // A name without the separator stays whole.
                WidgetSelectionNode(it.id.toString(), path.substringAfterLast(" › "), it.parentId?.toString())
            },
            selectedKeys = (settings.accountIds + listOfNotNull(settings.accountId)).map { it.toString() }.toSet(),
            multiple = false,
            onSelectedChange = { ids -> state.value = state.value.copy(accountId = ids.firstOrNull()?.toLongOrNull(), accountIds = ids.mapNotNull { it.toLongOrNull() }) },
        )
    }
    if (widget.type == DashboardWidgetType.CALENDAR) {
        // The leading null stands for no explicit calendar and is shown with an empty label.
        val calendars = listOf<CalendarType?>(null) + CalendarType.entries
        WidgetSelect(stringResource(TextKey.calendar), settings.calendar, calendars, { it?.name.orEmpty() }, icon = PhosphorIcons.Duotone.CalendarDots) { state.value = state.value.copy(calendar = it) }
    }
    if (widget.type == DashboardWidgetType.BANKING || widget.type == DashboardWidgetType.CASH_FLOW) {
        WidgetSettingsLabel(stringResource(TextKey.banking), PhosphorIcons.Duotone.Bank)
        // An explicit allSources flag wins. When it is null, a BANKING widget with no chosen
        // sources counts as showing every source, while CASH_FLOW does not.
        val allVisible = settings.allSources ?: (widget.type == DashboardWidgetType.BANKING && settings.sourceIds.isEmpty())
        // In the all-sources case the ticked set comes from the saved source types, not from
        // sourceIds. Sources whose type is not in sourceTypes appear unticked even then.
        val selected = if (allVisible) options?.sources.orEmpty().filter { it.sourceType in settings.sourceTypes }.map { it.id.toString() }.toSet() else settings.sourceIds.map { it.toString() }.toSet()
        val groupNodes = SourceType.entries.filter { type -> options?.sources.orEmpty().any { it.sourceType == type } }.map { type ->
            val title = when (type) { SourceType.BANK -> stringResource(TextKey.banks); SourceType.CASH -> stringResource(TextKey.cashboxes); else -> stringResource(TextKey.petty_cash_accounts) }
            WidgetSelectionNode("group-${type.name}", title, null, false)
        }
        // Each source hangs under the group node of its type. A source with a null sourceType gets
        // the parent key "group-null", which matches no group node.
        val sourceNodes = groupNodes + options?.sources.orEmpty().map { WidgetSelectionNode(it.id.toString(), it.name, "group-${it.sourceType?.name}") }
        WidgetSelectionTree(sourceNodes, selected, multiple = true, onSelectedChange = { ids ->
            val groups = ids.filter { it.startsWith("group-") }.mapNotNull { key -> SourceType.entries.find { "group-${it.name}" == key } }.toSet()
            state.value = state.value.copy(allSources = true, sourceIds = ids.filter { !it.startsWith("group-") }.mapNotNull { it.toLongOrNull() }, sourceTypes = groups.toList())
        })
    }
    if (widget.type == DashboardWidgetType.RECEIVED_CHEQUES || widget.type == DashboardWidgetType.PAID_CHEQUES) {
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
        // This holds the titles returned by the picker, so a chosen product keeps its name even
        // when options lacks it. Without a name from either, the title falls back to the id.
        val cachedNames = remember { mutableStateOf(emptyMap<Long, String>()) }
        // The legacy productId and productIds are merged, and distinct keeps a product that is in
        // both from showing twice.
        val ids = (settings.productIds + listOfNotNull(settings.productId)).distinct()
        val selectedProducts = ids.map { id ->
            SimpleListItem(id = id, title = cachedNames.value[id] ?: options?.products.orEmpty().firstOrNull { it.id == id }?.name ?: stringResource(TextKey.product_value, id))
        }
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
        // Only shortcuts the view model allows and that belong to this widget type are offered.
        val shortcuts = dashboardShortcuts.filter { vm.canUseShortcut(it.id) && it.belongsTo(widget.type) }
        val groupNodes = shortcuts.map { it.group }.distinct().map {
            WidgetSelectionNode("group-${it.name}", it.getTitle(), null, false)
        }
        val shortcutNodes = groupNodes + shortcuts.map {
            WidgetSelectionNode(it.id, it.getTitle(), "group-${it.group.name}")
        }
        // Group keys and any shortcut not offered in this list are dropped, so only real,
        // permitted shortcut ids are saved.
        WidgetSelectionTree(shortcutNodes, settings.shortcuts.toSet(), multiple = true, onSelectedChange = { ids -> state.value = state.value.copy(shortcuts = ids.filter { id -> shortcuts.any { it.id == id } }) })
    }
    // Local-only widget types do not show the loading spinner.
    if (vm.options is State.Loading && !widget.type.localOnly) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
    // Retry reloads options with the unsaved edits, so they match the current settings.
    if (vm.options is State.Error) TextButton({ vm.loadOptions(widget.copy(settings = state.value)) }, Modifier.pointerHoverIcon(PointerIcon.Hand)) { Text("Retry") }
}

private fun saveWidgetSettings(
    vm: DashboardWidgetsViewModel,
    widget: DashboardWidget,
    onDismiss: () -> Unit,
    state: MutableState<DashboardWidgetSettings>,
) {
    // The edited settings are stored through the view model before the dialog closes.
    vm.configure(widget.copy(settings = state.value))
    onDismiss()
}
