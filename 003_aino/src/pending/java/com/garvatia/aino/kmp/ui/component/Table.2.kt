package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.ItemSnapshotList
import androidx.paging.compose.LazyPagingItems

// Maps lazy list indices to item indices and only moves when both lie inside the items.
private fun moveReorderableTableItem(
    fromLazyIndex: Int,
    toLazyIndex: Int,
    itemIndexOffset: Int,
    itemCount: Int,
    onMove: (Int, Int) -> Unit
) {
    // With offset 1, lazy indices 3 to 5 move item 2 to item 4.
    val fromIndex = fromLazyIndex - itemIndexOffset
    val toIndex = toLazyIndex - itemIndexOffset
    if (fromIndex in 0 until itemCount && toIndex in 0 until itemCount) {
        onMove(fromIndex, toIndex)
    }
}

// Reads the item from the given snapshot and, while that snapshot is still current,
// touches the paging items so that loading of further pages is triggered.
@Composable
fun <T : Any> LazyPagingItems<T>.tableItem(
    snapshot: ItemSnapshotList<T>,
    index: Int
): T? {
    // Touching get(index) here rather than during composition starts loading further pages; the
    // identity check skips the touch once a newer snapshot has replaced the one this item was
    // built from.
    LaunchedEffect(this, snapshot, index) {
        if (
            itemSnapshotList === snapshot &&
            index in 0 until itemCount
        ) {
            get(index)
        }
    }

    // This is null for a placeholder or an index outside the snapshot, so nothing is drawn.
    return snapshot.getOrNull(index)
}

fun <T : Any, K : Any> LazyListScope.stickyGroupedPagingItems(
    pagingItems: LazyPagingItems<T>,
    groupKey: (T) -> K?,
    itemKey: ((index: Int, item: T) -> Any)? = null,
    headerKey: ((K) -> Any)? = null,
    headerContent: @Composable (K) -> Unit,
    itemContent: @Composable (index: Int, item: T) -> Unit
) {
    val snapshot = pagingItems.itemSnapshotList

    for (index in 0 until snapshot.size) {
        // Placeholders produce neither a header nor an item.
        val peekedItem = snapshot[index] ?: continue
        val currentGroup = groupKey(peekedItem)
        // A placeholder before this item counts as no group, so the header repeats after it.
        val previousGroup = if (index > 0) {
            snapshot[index - 1]?.let(groupKey)
        } else {
            null
        }

        if (currentGroup != null && currentGroup != previousGroup) {
            // Without headerKey, the key falls back to the index; the prefix keeps header keys
            // apart from item keys.
            stickyHeader(
                key = "sticky_header_${headerKey?.invoke(currentGroup) ?: index}"
            ) {
                headerContent(currentGroup)
            }
        }

        item(key = itemKey?.invoke(index, peekedItem)) {
            pagingItems.tableItem(snapshot, index)?.let { item ->
                itemContent(index, item)
            }
        }
    }
}

@Composable
private fun RowScope.RowColumnDivider() {
    VerticalDivider(
        modifier = Modifier.fillMaxHeight(),
        thickness = 0.2.dp,
        color = MaterialTheme.colorScheme.outlineVariant
    )
}

@Composable
private fun RowScope.RowColumnSpace() {
    Spacer(
        modifier = Modifier
            .width(0.2.dp)
            .fillMaxHeight()
    )
}
