package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.AccountFilter
import com.garvatia.aino.kmp.ui.theme.AinoTheme

// Filters accounts by name; a blank query clears the filter.
private fun Map<AccountFilter, FilterMutableItem>.applyAccountNameFilter(query: String) {
    // If the map has no Name entry, the query is dropped without any error.
    this[AccountFilter.Name]?.let { filter ->
        filter.filterType.value = FilterType.CONTAINS
        filter.value.value = query.ifBlank { null }
    }
}

// Each list is sent as a comma-separated value; a null list clears its filter.
private fun Map<AccountFilter, FilterMutableItem>.applyAccountFilters(
    accountsKey: List<AccountKey>?,
    detailTypes: List<DetailType>?,
    excludeAccountsKey: List<AccountKey>?
) {
    // Each filter is set only when its key is present in the map.
    this[AccountFilter.AccountKey]?.let { filter ->
        filter.filterType.value = FilterType.EQUALS
        // An empty list joins to an empty string, not null, so only a null list takes the clearing
        // path. Elements are joined by their toString().
        filter.value.value = accountsKey?.joinToString(",")
    }
    this[AccountFilter.DetailType]?.let { filter ->
        filter.filterType.value = FilterType.EQUALS
        filter.value.value = detailTypes?.joinToString(",")
    }
    this[AccountFilter.ExcludeAccountKey]?.let { filter ->
        filter.filterType.value = FilterType.EQUALS
        filter.value.value = excludeAccountsKey?.joinToString(",")
    }
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        AccountScreen()
    }
}
