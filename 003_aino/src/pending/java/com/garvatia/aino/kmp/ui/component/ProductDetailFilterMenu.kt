package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.FunnelSimple
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.ProductDetailFilterState
import com.garvatia.aino.kmp.ui.model.ProductInventoryUnit
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DateSelectionMode
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDate

/**
 * Filter menu for a product detail view with a date range, a project and a primary unit. It holds
 * no filter state of its own: every change is sent through onFiltersChange as a copy of filters
 * with only the edited fields replaced.
 */
@Composable
fun ProductDetailFilterMenu(
    filters: ProductDetailFilterState,
    calendarType: CalendarType,
    onFiltersChange: (ProductDetailFilterState) -> Unit,
    mainUnitLabel: String,
    subUnitLabel: String,
    defaultStartDate: LocalDate? = filters.startDate,
    defaultEndDate: LocalDate? = filters.endDate
) {
    // The menu's open state lives here, so it resets if this composable leaves the composition.
    val isFilterMenuVisible = remember { mutableStateOf(false) }
    val isDateFilterVisible = remember { mutableStateOf(false) }

    AppBarButton(
        onClick = { isFilterMenuVisible.value = true },
        icon = PhosphorIcons.Regular.FunnelSimple,
        iconSize = 18.dp
    )
    // Read once so the label and the dropdown title show the same text.
    val primaryUnitTitle = stringResource(TextKey.primary_unit)
    // Item ids are the ProductInventoryUnit ordinals
    val primaryUnitOptions = remember(mainUnitLabel, subUnitLabel) {
        // Keyed on both labels, so the two options are rebuilt when either unit name changes and
        // never show a stale label.
        mutableStateListOf(
            SimpleListItem(ProductInventoryUnit.MAIN.ordinal.toLong(), name = mainUnitLabel),
            SimpleListItem(ProductInventoryUnit.SUB.ordinal.toLong(), name = subUnitLabel)
        )
    }

    // Choosing a value does not close this menu. Only a dismiss request does, so several filters
    // can be set in one visit.
    IosDropdownMenu(
        expanded = isFilterMenuVisible.value,
        modifier = Modifier.padding(12.dp),
        onDismissRequest = { isFilterMenuVisible.value = false }
    ) {
        Column(
            modifier = Modifier.width(280.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(TextKey.date),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The Box lets the date picker anchor to the date surface rather than to the whole
            // column.
            Box {
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    color = MaterialTheme.colorScheme.surfaceContainer,
                    tonalElevation = 0.dp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .clickable { isDateFilterVisible.value = true }
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A missing start or end date shows as "-", so an open-ended range still
                        // reads clearly.
                        val startLabel = filters.startDate?.toDateSlashString(calendarType) ?: "-"
                        val endLabel = filters.endDate?.toDateSlashString(calendarType) ?: "-"
                        Column {
                            Text(
                                text = startLabel,
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = endLabel,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        Icon(
                            imageVector = PhosphorIcons.Regular.CalendarBlank,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                // The picker is seeded with defaultStartDate and defaultEndDate, not filters
                // directly. These match the current filters unless the caller passes other dates.
                // A selection closes the picker and replaces both dates together.
                DatePickerDropdownMenu(
                    expanded = isDateFilterVisible,
                    selectionMode = DateSelectionMode.Range,
                    calendarType = calendarType,
                    startDate = defaultStartDate,
                    endDate = defaultEndDate,
                    onRangeSelected = { startDate, endDate ->
                        isDateFilterVisible.value = false
                        onFiltersChange(
                            filters.copy(
                                startDate = startDate,
                                endDate = endDate
                            )
                        )
                    }
                )
            }

            Text(
                text = stringResource(TextKey.project),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Clearing sets projectId to null and projectName to "" at the same time, so the shown
            // name never outlives the id.
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(TextKey.project),
                search = true,
                dropdownType = DropdownType.PROJECTS,
                onSelected = { projectId, projectName, _, _, _ ->
                    onFiltersChange(
                        filters.copy(
                            projectId = projectId,
                            projectName = projectName
                        )
                    )
                },
                onClear = {
                    onFiltersChange(
                        filters.copy(
                            projectId = null,
                            projectName = ""
                        )
                    )
                },
                value = filters.projectName,
                id = filters.projectId
            )

            Text(
                text = primaryUnitTitle,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // This when covers every ProductInventoryUnit. A new entry needs a branch here and an
            // item in primaryUnitOptions.
            val primaryUnitValue = when (filters.inventoryUnit) {
                ProductInventoryUnit.MAIN -> mainUnitLabel
                ProductInventoryUnit.SUB -> subUnitLabel
            }
            // The selected id is matched against entry ordinals, the same scheme
            // primaryUnitOptions uses. An id that matches no entry falls back to MAIN.
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                title = primaryUnitTitle,
                dropdownType = DropdownType.SIMPLE,
                onSelected = { unitId, _, _, _, _ ->
                    val unit = ProductInventoryUnit.entries
                        .firstOrNull { it.ordinal.toLong() == unitId }
                        ?: ProductInventoryUnit.MAIN
                    onFiltersChange(filters.copy(inventoryUnit = unit))
                },
                value = primaryUnitValue,
                options = primaryUnitOptions
            )
        }
    }
}

// This file's dropdown calls name the parameters title, search, onSelected, onClear, value, id and
// options; they hand on to the settled CustomDropdownMenuBox.
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier = Modifier,
    title: String,
    search: Boolean = true,
    dropdownType: DropdownType,
    onSelected: (Long?, String, String?, Any?, Boolean) -> Unit,
    onClear: () -> Unit = {},
    value: String,
    id: Long? = null,
    options: List<SimpleListItem> = emptyList(),
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = title,
    searchEnabled = search,
    dropdownType = dropdownType,
    items = options,
    selectedItemId = id,
    selectedItemName = value,
    onItemSelected = onSelected,
    onRemoveSelectedItem = onClear,
)
