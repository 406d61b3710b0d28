package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.InventoryReportDisplayType
import com.garvatia.aino.kmp.ui.component.Spinner
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import kotlin.enums.EnumEntries
import kotlinx.datetime.LocalDate

/**
 * Dropdown width in dp, set apart from the spinner's own full-width field.
 */
private const val DISPLAY_TYPES_DROPDOWN_WIDTH = 270

private fun onDateRangeSelected(
    topFilters: SourceDetailFilterState,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    start: LocalDate,
    end: LocalDate
) {
    // Both dates change in one copy, so listeners get a single update; all other filters are kept.
    onFiltersChange(topFilters.copy(startDate = start, endDate = end))
}

private fun onSourceSelected(
    topFilters: SourceDetailFilterState,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    id: Long,
    name: String
) {
    // Id and name are replaced in one copy so the shown name always matches the selected product
    // id.
    onFiltersChange(topFilters.copy(sourceProductId = id, sourceProductName = name))
}

// Display-type slot of the top filters bar.
@Composable
private fun InventoryReportTopFiltersDisplaySelector(
    modifier: Modifier,
    displayType: InventoryReportDisplayType,
    onDisplayTypeChange: (InventoryReportDisplayType) -> Unit
) {
    InventoryDisplaySelector(modifier, displayType, onDisplayTypeChange)
}

private fun onListViewTypeSelected(type: ListViewType) {
    // Switching the list view type has no effect on this report.
}

// Spinner drawn by the display-type selector.
@Composable
private fun InventoryDisplaySelectorContent(
    items: EnumEntries<InventoryReportDisplayType>,
    selectedIndex: Int,
    onSelected: (InventoryReportDisplayType) -> Unit
) {
    // Remembered per onSelected so the Spinner gets the same lambda across recompositions until
    // the callback changes; it drops the index argument the Spinner passes.
    val onItemSelected = remember(onSelected) {
        { item: InventoryReportDisplayType, _: Int -> onSelected(item) }
    }
    Spinner(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp),
        dropdownModifier = Modifier.width(DISPLAY_TYPES_DROPDOWN_WIDTH.dp),
        items = items,
        selectedIndex = selectedIndex,
        onItemSelected = onItemSelected,
        selectedItemFactory = { item, _ -> Text(text = item.name) },
        dropdownItemFactory = { item, _ -> Text(text = item.name) }
    )
}
