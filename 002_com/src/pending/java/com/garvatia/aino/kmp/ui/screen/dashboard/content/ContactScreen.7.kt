package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MagnifyingGlass
import com.adamglin.phosphoricons.regular.XCircle
import com.garvatia.aino.data.model.ContactType
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ContactFilter
import com.garvatia.aino.kmp.ui.theme.localColorScheme

@Composable
private fun GroupSearchToggleChip(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    onClick: () -> Unit,
) {
    val customColor = localColorScheme.current
    val background =
        if (isActive) customColor.rosewoodContainer else MaterialTheme.colorScheme.surfaceContainer
    val iconColor =
        if (isActive) customColor.onRosewoodContainer else MaterialTheme.colorScheme.onSurface
    val icon = if (isActive) PhosphorIcons.Regular.XCircle
    else PhosphorIcons.Regular.MagnifyingGlass

    ClickBox(
        modifier = modifier,
        radius = 16.dp,
        bgColor = background,
        onClick = onClick,
    ) {
        Icon(
            modifier = Modifier
                .size(48.dp)
                .padding(12.dp),
            imageVector = icon,
            tint = iconColor,
            contentDescription = "Search toggle",
        )
    }
}

private fun MutableMap<ContactFilter, FilterMutableItem>.applyContactCombinedSearch(
    query: String,
) {
    // If the map has no Search entry, nothing changes.
    this[ContactFilter.Search]?.apply {
        filterType.value = FilterType.CONTAINS
        // A blank or whitespace-only query is stored as null, not as a blank string.
        value.value = query.ifBlank { null }
    }
}

private fun MutableMap<ContactFilter, FilterMutableItem>.applyContactGroupSearch(
    query: String,
) {
    this[ContactFilter.GroupSearch]?.apply {
        filterType.value = FilterType.CONTAINS
        value.value = query.ifBlank { null }
    }
}

fun MutableMap<ContactFilter, FilterMutableItem>.applyContactSearch(
    query: String,
    isGroupSearchActive: Boolean,
) {
    // Only one of the two search keys holds the query at a time; the other is cleared first so a
    // query left from the previous mode does not stay applied.
    if (isGroupSearchActive) {
        applyContactCombinedSearch("")
        applyContactGroupSearch(query)
    } else {
        applyContactGroupSearch("")
        applyContactCombinedSearch(query)
    }
}

private fun MutableMap<ContactFilter, FilterMutableItem>.applyContactGroupFilter(
    groupId: Long?,
) {
    this[ContactFilter.GroupId]?.apply {
        filterType.value = FilterType.EQUALS
        // A null groupId stores null, clearing the group value.
        value.value = groupId?.toString()
    }
}

private fun MutableMap<ContactFilter, FilterMutableItem>.applyShareholderFilter(
    contactType: ContactType?,
) {
    this[ContactFilter.ContactType]?.apply {
        filterType.value = FilterType.EQUALS
        value.value = contactType?.name
    }
}

private suspend fun LazyListState.ensureItemVisible(index: Int) {
    // An item counts as visible even if only partly on screen, so it is then not scrolled.
    val isVisible = layoutInfo.visibleItemsInfo.any { it.index == index }
    if (!isVisible) {
        animateScrollToItem(index)
    }
}
