package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The filter button and the sort button of a report tab, as the list screens draw them: the filter
 * button sets showFilters, the sort button opens SortDropDown through showSortMenu. Inside the
 * compact dropdown (dropdownMenu) the two buttons share the menu's width.
 */
@Composable
fun ViewTabActionButtons(
    dropdownMenu: Boolean,
    config: ViewTabActionConfig,
) {
    Row(
        modifier = if (dropdownMenu) Modifier.fillMaxWidth() else Modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        FilterButton(
            modifier = if (dropdownMenu) Modifier.weight(1f) else Modifier
        ) { config.showFilters.value = true }
        Box(
            modifier = if (dropdownMenu) Modifier.weight(1f) else Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            ShowButton(
                modifier = if (dropdownMenu) Modifier.fillMaxWidth() else Modifier
            ) { config.showSortMenu.value = true }
            SortDropDown(
                popupShow = config.showSortMenu,
                sortList = config.sortOptions,
                listViewTypeList = config.listViewTypes,
                currentSort = config.currentSort,
                currentView = config.currentView,
                onSortClick = config.onSortChange,
                onViewChangeClick = config.onViewChange,
            )
        }
    }
}
