package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.ScrollLazyRow
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.SourceFilter
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SourceChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onSourceSelected: (SourceItemResponse) -> Unit,
    viewModelKey: String? = null,
    viewModel: SourceViewModel = koinViewModel(key = viewModelKey),
    sourceType: DropdownSourceType = DropdownSourceType.ALL
) {
    // Becomes true the first time the chooser is expanded; data is only collected after that.
    var shouldCollect by remember { mutableStateOf(false) }
    // This is keyed on expanded, so only an open chooser sets the flag. Closing it leaves the flag
    // as it is.
    LaunchedEffect(expanded) {
        if (expanded) {
            shouldCollect = true
        }
    }

    val filterConfigs = viewModel.filterConfigs
    val sourceTypeFromVm = when (sourceType) {
        // With ALL, the type comes from the view model's own filter, so a choice made in the type
        // row feeds back here. The other cases pin a fixed type name.
        DropdownSourceType.ALL -> filterConfigs[SourceFilter.SourceType]?.value?.value
        DropdownSourceType.BANK -> "BANK"
        DropdownSourceType.CASH -> "CASH"
        DropdownSourceType.WALLET -> "WALLET"
    }
    // A blank or unrecognised type name becomes null instead of throwing, and null clears the type
    // filter.
    val selectedTypeFromVm = sourceTypeFromVm
        ?.takeIf { it.isNotBlank() }
        ?.let { name -> runCatching { SourceType.valueOf(name) }.getOrNull() }
    val effectiveSearchText = searchText
    // Filters are applied only once collection is allowed, and again whenever the search text
    // changes after that.
    LaunchedEffect(effectiveSearchText, shouldCollect) {
        if (shouldCollect) {
            filterConfigs.applySourceNameFilter(effectiveSearchText)
        }
    }
    LaunchedEffect(selectedTypeFromVm, shouldCollect) {
        if (shouldCollect) {
            filterConfigs.applySourceTypeFilter(selectedTypeFromVm)
        }
    }

    // Nothing below runs until the chooser has first been expanded, so paging data is not
    // collected for a closed chooser. shouldCollect is never reset, so collection continues after
    // the chooser collapses.
    if (!shouldCollect) return
    val sourceList = viewModel.sourceDataPaging.collectAsLazyPagingItems()
    LaunchedEffect(refreshTrigger, shouldCollect) {
        if (!shouldCollect) return@LaunchedEffect
        // The default trigger of 0 never refreshes. The list reloads only when a caller passes a
        // positive value, and again each time that value changes.
        if (refreshTrigger > 0) {
            sourceList.refresh()
        }
    }
    val platform = getPlatform()

    val sourceTypeLazyListState = androidx.compose.foundation.lazy.rememberLazyListState()
    val sourceLazyListState = androidx.compose.foundation.lazy.rememberLazyListState()
    val sourceGroupList = getSourceGroupList()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // The type row appears only for ALL, because every other dropdown type already fixes the
        // type filter.
        if (sourceType == DropdownSourceType.ALL) {
            ScrollLazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                state = sourceTypeLazyListState,
            ) {
                sourceTypeRowContent(
                    sourceGroupList = sourceGroupList,
                    filterConfigs = filterConfigs,
                    selectedTypeFromVm = selectedTypeFromVm,
                )
            }
        }
        Table<SourceItemResponse, SourceFilter>(
            modifier = Modifier.fillMaxWidth().weight(1f),
            columnSpacing = 12.dp,
            lazyListState = sourceLazyListState,
            sourceList = sourceList,
            getKey = { it.sourceId ?: 0L },
            listViewType = ListViewType.LIST,
            onRefresh = { sourceList.refresh() },
            onRetry = { sourceList.retry() },
            itemContent = { reorderableItem, item ->
                sourceItemContent(
                    reorderableItem = reorderableItem,
                    item = item,
                    onSourceSelected = onSourceSelected,
                )
            },
            emptyText = stringResource(TextKey.no_money_source_found),
            showTotal = false,
            platform = platform,
            filters = null
        )
    }
}

// Sets the name filter to "contains" the query, or clears it when the query is blank.
private fun Map<SourceFilter, FilterMutableItem>.applySourceNameFilter(query: String) {
    this[SourceFilter.Name]?.let { filter ->
        filter.filterType.value = FilterType.CONTAINS
        // A blank query is stored as null, which clears the name filter rather than matching every
        // name.
        filter.value.value = query.ifBlank { null }
    }
}

// Sets the source type filter to "equals" the given type, or clears it when the type is null.
private fun Map<SourceFilter, FilterMutableItem>.applySourceTypeFilter(type: SourceType?) {
    this[SourceFilter.SourceType]?.let { filter ->
        filter.filterType.value = FilterType.EQUALS
        filter.value.value = type?.name
    }
}
