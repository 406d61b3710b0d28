package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeSortOption
import org.jetbrains.compose.resources.stringResource

@Composable
private fun ProductTradeTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    displayType: ProductTradeReportDisplayType,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    onDisplayTypeChange: (ProductTradeReportDisplayType) -> Unit,
) {
    // Each callback emits a copy of topFilters with only the touched fields changed, so the caller
    // must pass the new state back in for the filters to update.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        selectedProjectId = topFilters.projectId,
        selectedProjectName = topFilters.projectName,
        onDateChange = { start, end ->
            onFiltersChange(topFilters.copy(startDate = start, endDate = end))
        },
        onProjectChange = { projectId, projectName ->
            onFiltersChange(topFilters.copy(projectId = projectId, projectName = projectName))
        },
        onClearProject = {
            onFiltersChange(topFilters.copy(projectId = null, projectName = ""))
        },
        showProjectText = true,
        extraContent = {
            ProductTradeDisplaySelector(
                modifier = modifier,
                selected = displayType,
                onSelected = onDisplayTypeChange,
            )
        },
    )
}

@Composable
private fun ProductTradeActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<ProductTradeSortOption>,
    currentSort: ProductTradeReportOrderColumn,
    onSortChange: (OrderColumn) -> Unit,
) {
    // Only the table view is offered, so the type-change callback has nothing to do.
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilters = showFilters,
            showSort = showSort,
            // The config takes the options as generic table sorts.
            sortOptions = sortOptions.map { it as TableSort }.toMutableList(),
            currentSort = currentSort,
            viewType = ListViewType.TABLE,
            onSortChange = onSortChange,
            onTypeChange = {},
            visibleTypes = mutableListOf(ListViewType.TABLE),
        ),
    )
}

/**
 * Segmented selector with one equal-width item per display type and an animated underline under
 * the chosen one.
 */
@Composable
private fun ProductTradeDisplaySelector(
    modifier: Modifier,
    selected: ProductTradeReportDisplayType,
    onSelected: (ProductTradeReportDisplayType) -> Unit,
) {
    val items = ProductTradeReportDisplayType.entries
    // indexOf returns -1 for a value not in the list; clamping to 0 keeps the indicator offset
    // non-negative and highlights the first segment instead.
    val selectedIndex = items.indexOf(selected).coerceAtLeast(0)

    Surface(
        modifier = modifier.heightIn(min = 58.dp),
        shape = RoundedCornerShape(15.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        BoxWithConstraints(
            modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 2.dp),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Every segment gets an equal share of the padded width, e.g. 300.dp across 3 entries
            // gives 100.dp each, so index 2 puts the indicator at 200.dp.
            val itemWidth = maxWidth / items.size
            // Animates the slide from the old segment to the new one rather than jumping.
            val indicatorOffset by animateDpAsState(
                targetValue = itemWidth * selectedIndex,
                label = "product_trade_display_selector_indicator",
            )
            // Drawn before the row so the buttons paint over it; only its x offset changes between
            // selections.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = indicatorOffset)
                    .width(itemWidth)
                    .height(2.dp)
                    .background(MaterialTheme.colorScheme.primary),
            )
            // The weight(1f) on each item gives equal widths, which must stay in step with
            // itemWidth or the indicator drifts off its segment.
            Row(modifier = Modifier.fillMaxWidth()) {
                items.forEachIndexed { index, item ->
                    FlatSegmentedButtonItem(
                        text = stringResource(item.titleRes()),
                        selected = index == selectedIndex,
                        icon = item.icon(),
                        modifier = Modifier.weight(1f),
                        onClick = { onSelected(item) },
                    )
                }
            }
        }
    }
}
