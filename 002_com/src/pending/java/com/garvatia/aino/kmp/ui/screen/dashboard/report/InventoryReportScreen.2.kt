package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InventoryReportDisplayType
import com.garvatia.aino.data.model.InventoryReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportSort
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun InventoryReportTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    displayType: InventoryReportDisplayType,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    onDisplayTypeChange: (InventoryReportDisplayType) -> Unit,
) {
    DateRangeProjectFilters(
        modifier = modifier,
        filterPopUpMenu = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateRangeChange = { start, end ->
            onFiltersChange(topFilters.copy(startDate = start, endDate = end))
        },
        onProjectChange = { projectId, projectName ->
            onFiltersChange(topFilters.copy(projectId = projectId, projectName = projectName.orEmpty()))
        },
        onClearProject = {
            onFiltersChange(topFilters.copy(projectId = null, projectName = ""))
        },
        additionalContent = {
            InventoryDisplaySelector(
                modifier = modifier,
                selected = displayType,
                onSelected = onDisplayTypeChange,
            )
        },
    )
}

@Composable
private fun InventoryReportActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InventoryReportSort>,
    currentSort: InventoryReportOrderColumn,
    onSortChange: (OrderColumn) -> Unit,
) {
    // TABLE is the only view type offered, so view type changes are ignored.
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilters = showFilters,
            showSort = showSort,
            sortOptions = sortOptions.toMutableList(),
            currentSort = currentSort,
            currentViewType = ListViewType.TABLE,
            onSortChange = onSortChange,
            onViewTypeChange = {},
            viewTypeOptions = mutableListOf(ListViewType.TABLE),
        ),
    )
}

@Composable
private fun InventoryDisplaySelector(
    modifier: Modifier,
    selected: InventoryReportDisplayType,
    onSelected: (InventoryReportDisplayType) -> Unit,
) {
    val values = InventoryReportDisplayType.entries
    // indexOf returns -1 for a value not found in entries, and coercing it to 0 keeps the
    // highlight offset from going negative by putting it on the first slot.
    val selectedIndex = values.indexOf(selected).coerceAtLeast(0)
    Surface(
        modifier = modifier.heightIn(min = 58.dp),
        shape = RoundedCornerShape(15.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 4.dp)
        ) {
            // This width must match the weight(1f) slots in the Row below, with no gap between
            // them, so the highlight lines up with its option. For example, 300dp inside the 4dp
            // padding split over 5 entries gives 60dp slots, and index 2 is offset by 120dp.
            val slotMaxWidth = this.maxWidth / values.size
            // Highlight drawn behind the selected option
            Box(
                modifier = Modifier
                    .width(slotMaxWidth)
                    .fillMaxHeight()
                    .offset(x = slotMaxWidth * selectedIndex)
                    .clip(RoundedCornerShape(15.dp))
                    .background(MaterialTheme.colorScheme.primary),
            )
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Every enum entry gets an equal slot, so adding an entry narrows all of them.
                values.forEachIndexed { index, value ->
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f)
                            .clip(RoundedCornerShape(15.dp))
                            .clickable { onSelected(value) }
                            .padding(horizontal = 8.dp, vertical = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Labels stay on one line and are cut off at the slot edge rather than
                        // wrapping or growing the selector's height.
                        Text(
                            text = value.title(),
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 11.sp, lineHeight = 12.sp, letterSpacing = 0.20.sp),
                            color = if (index == selectedIndex) Color.White else MaterialTheme.colorScheme.primary,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Clip,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun InventoryReportDisplayType.title(): String {
    // This when is exhaustive, so a new display type will not compile until it has a label here.
    return when (this) {
        InventoryReportDisplayType.ALL -> stringResource(TextKey.all)
        InventoryReportDisplayType.NEGATIVE -> stringResource(TextKey.negative_stock)
        InventoryReportDisplayType.POSITIVE -> stringResource(TextKey.positive_stock)
        InventoryReportDisplayType.ZERO -> stringResource(TextKey.zero_stock)
        InventoryReportDisplayType.REORDER_POINT -> stringResource(TextKey.reorder_point_control)
    }
}
