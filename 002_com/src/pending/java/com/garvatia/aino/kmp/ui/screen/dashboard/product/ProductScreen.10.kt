package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MagnifyingGlass
import com.adamglin.phosphoricons.regular.XCircle
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme

@Composable
private fun GroupSearchToggleChip(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    onClick: () -> Unit,
) {
    val customColor = LocalColorScheme.current
    val background = if (isActive) customColor.rosewoodContainer else MaterialTheme.colorScheme.surfaceContainer
    val iconColor = if (isActive) customColor.onRosewoodContainer else MaterialTheme.colorScheme.onSurface
    val icon = if (isActive) PhosphorIcons.Regular.XCircle else PhosphorIcons.Regular.MagnifyingGlass

    ClickBox(
        modifier = modifier,
        16.dp,
        background = background,
        click = onClick,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = iconColor,
        )
    }
}

private fun applyProductCombinedSearch(
    filters: MutableMap<ProductFilter, FilterMutableItem>,
    query: String,
) {
    // If the map has no Search entry, nothing is changed.
    filters[ProductFilter.Search]?.apply {
        filterType.value = FilterType.CONTAINS
        // A blank or whitespace-only query stores null, which clears this filter's value instead
        // of matching on spaces.
        this.value.value = query.takeIf { it.isNotBlank() }
    }
}

private fun applyProductGroupSearch(
    filters: MutableMap<ProductFilter, FilterMutableItem>,
    query: String,
) {
    filters[ProductFilter.GroupSearch]?.apply {
        filterType.value = FilterType.CONTAINS
        this.value.value = query.takeIf { it.isNotBlank() }
    }
}

// Group search and combined search are exclusive: the inactive one is cleared.
fun MutableMap<ProductFilter, FilterMutableItem>.applyProductSearch(
    query: String,
    isGroupSearchActive: Boolean,
) {
    if (isGroupSearchActive) {
        // Passing "" clears the other search, since a blank query is stored as null.
        applyProductCombinedSearch(this, "")
        applyProductGroupSearch(this, query)
        return
    }

    applyProductGroupSearch(this, "")
    applyProductCombinedSearch(this, query)
}

private fun MutableMap<ProductFilter, FilterMutableItem>.applyProductGroupFilter(groupId: Long?) {
    this[ProductFilter.GroupId]?.apply {
        filterType.value = FilterType.EQUALS
        // A null groupId clears the value, and an id is stored as its decimal string, so 12
        // becomes "12".
        value.value = groupId?.toString()
    }
}

private fun MutableMap<ProductFilter, FilterMutableItem>.applyProductIdsFilter(productIds: List<Long>) {
    this[ProductFilter.ProductIds]?.apply {
        filterType.value = FilterType.EQUALS
        // Duplicates are removed before joining, so [4, 4, 7] becomes "4,7". An empty list stores
        // "" rather than null.
        value.value = productIds.distinct().joinToString(",")
        // Clears any second value, because this filter uses only the joined list in value.
        secondValue.value = null
    }
}

private fun MutableMap<ProductFilter, FilterMutableItem>.applyProductTypeFilter(type: ProductType?) {
    this[ProductFilter.ProductType]?.apply {
        filterType.value = FilterType.EQUALS
        // The enum constant's name is stored, and a null type clears the value.
        value.value = type?.name
    }
}

private fun MutableMap<ProductFilter, FilterMutableItem>.applyProductInventoryTypeFilter(type: InventoryType?) {
    this[ProductFilter.InventoryType]?.apply {
        filterType.value = FilterType.EQUALS
        value.value = type?.name
    }
}

// Parses a comma separated id list, keeping only distinct positive ids.
private fun String?.toProductIdList(): List<Long> {
    // A null receiver gives an empty list, and blank or non-numeric parts are dropped, so " 3,
    // x,3,-1,5" becomes [3, 5].
    return this
        ?.split(",")
        ?.mapNotNull { it.trim().toLongOrNull() }
        ?.filter { it > 0L }
        ?.distinct()
        .orEmpty()
}

private suspend fun LazyListState.ensureItemVisible(index: Int) {
    // An item counts as visible even when only partly on screen, so no scroll happens in that
    // case.
    val isVisible = layoutInfo.visibleItemsInfo.any { it.index == index }
    if (!isVisible) {
        animateScrollToItem(index)
    }
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        ProductScreen(
            applicationIsTablet = false,
            showNavType = false,
            onShowHide = {},
            changeShowNavType = {},
            openDetail = { _, _ -> },
            onBackClick = {},
            onAddEditClick = { _, _ -> },
            onQr = {},
            onPrintLabelClick = {},
            onPrintInvoiceClick = {},
            onUserPermission = {},
            onInvoicePermission = {},
            localCurrencyCode = "USD",
            localCountryCode = "US",
            localCalenderType = "Iran",
            vatPercent = 0f,
            dataStoreManager = JvmKeyValueManager(),
        )
    }
}
