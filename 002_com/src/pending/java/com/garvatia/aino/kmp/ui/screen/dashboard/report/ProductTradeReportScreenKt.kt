package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.kmp.ui.component.Spinner
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import kotlin.enums.EnumEntries
import kotlinx.datetime.LocalDate

private fun onDateRangeSelected(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    // Both dates go into one copy, so the listener gets a single update and every other filter
    // field is kept as it was.
    onFiltersChange(
        topFilters.copy(
            startDate = start,
            endDate = end,
        ),
    )
}

private fun onSourceSelected(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String,
) {
    // The id and its name are replaced together so the stored name always matches the selected
    // source.
    onFiltersChange(
        topFilters.copy(
            selectedSourceId = id,
            selectedSourceName = name,
        ),
    )
}

@Composable
private fun topFiltersDisplayType(
    modifier: Modifier,
    displayType: ProductTradeReportDisplayType,
    onDisplayTypeChange: (ProductTradeReportDisplayType) -> Unit,
) {
    ProductTradeDisplaySelector(
        modifier = modifier,
        selected = displayType,
        onSelected = onDisplayTypeChange,
    )
}

private fun onListViewTypeChange(listViewType: ListViewType) = Unit

// Spinner content of the display-type selector.
@Composable
private fun ProductTradeDisplaySelectorContent(
    items: EnumEntries<ProductTradeReportDisplayType>,
    selectedIndex: Int,
    onSelected: (ProductTradeReportDisplayType) -> Unit,
) {
    // Spinner reports (item, index); the remembered adapter drops the index and keeps the same
    // instance until onSelected changes.
    Spinner(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        menuModifier = Modifier.width(270.dp),
        items = items,
        selectedIndex = selectedIndex,
        onSelected = remember(onSelected) {
            { type: ProductTradeReportDisplayType, _: Int -> onSelected(type) }
        },
        labelContent = { _, item ->
            Text(
                text = item.title(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        itemContent = { _, item ->
            Text(
                text = item.title(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
    )
}
