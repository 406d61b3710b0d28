package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.ItemSnapshotList
import androidx.paging.compose.LazyPagingItems
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

@Composable
private fun <T : Any> LazyGridItemScope.gridItem(
    list: LazyPagingItems<T>,
    snapshot: ItemSnapshotList<T>,
    gridContent: @Composable (T) -> Unit,
    index: Int,
) {
    // Nothing is drawn for this cell when tableItem yields no item for the index.
    val item = list.tableItem(snapshot = snapshot, index = index) ?: return

    gridContent(item)
}

private fun <T : Any> LazyGridScope.populateLazyGrid(
    list: LazyPagingItems<T>,
    columnWidthSum: Dp,
    retryString: String?,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((Int) -> Any)?,
    gridContent: @Composable (T) -> Unit,
) {
    // Prepend state is emitted before the items and append state after, so loading and retry rows
    // sit at the top and bottom.
    handlePrependState(
        state = list,
        columnWidthSum = columnWidthSum,
        retryButtonMessage = retryString,
        retry = list::retry,
    )

    // The count comes from the snapshot, so indices always stay within snapshot bounds. A null
    // resolvedKey leaves keys position-based.
    items(count = snapshot.size, key = resolvedKey) { index ->
        gridItem(
            list = list,
            snapshot = snapshot,
            gridContent = gridContent,
            index = index,
        )
    }

    handleAppendState(
        state = list,
        columnWidthSum = columnWidthSum,
        retryButtonMessage = retryString,
        retry = { list.retry() },
    )
}

private fun setGroupedItemIndices(
    groupedItemIndices: MutableState<Map<Any, Int>>,
    map: Map<Any, Int>,
) {
    groupedItemIndices.value = map
}

private fun <T : Any> stickyItemContent(
    stickyContent: LazyListScope.(LazyPagingItems<T>) -> Unit,
    list: LazyPagingItems<T>,
    scope: LazyListScope,
) {
    val stickyScope = scope

    stickyScope.stickyContent(list)
}

@Composable
private fun <T : Any> reorderableListItemContent(
    listContent: @Composable (ReorderableCollectionItemScope, T) -> Unit,
    item: T,
    scope: ReorderableCollectionItemScope,
    isDragging: Boolean,
) {
    // The Box gives the drag shadow a 18.dp rounded shape to follow around the whole row.
    Box(
        modifier = Modifier.reorderDragShadow(
            isDragging = isDragging,
            shape = RoundedCornerShape(18.dp),
        ),
    ) {
        listContent(scope, item)
    }
}

@Composable
private fun <T : Any> LazyItemScope.lazyColumnItem(
    list: LazyPagingItems<T>,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((Int) -> Any)?,
    onMove: ((Any, Any) -> Unit)?,
    listReorderableState: ReorderableLazyListState,
    listContent: @Composable (ReorderableCollectionItemScope, T) -> Unit,
    index: Int,
) {
    val item = list.tableItem(snapshot = snapshot, index = index) ?: return
    // Without a key function, the position is used. This matches the default position key that
    // items gets when resolvedKey is null.
    val itemKey = resolvedKey?.invoke(index) ?: index

    // Drag handling is only attached when onMove exists. Otherwise rows still get a scope, a
    // disabled one, so listContent keeps one signature.
    if (onMove != null) {
        ReorderableItem(
            state = listReorderableState,
            key = itemKey,
        ) { isDragging ->
            reorderableListItemContent(
                listContent = listContent,
                item = item,
                scope = this,
                isDragging = isDragging,
            )
        }
    } else {
        listContent(DisabledReorderableCollectionItemScope, item)
    }
}

/**
 * Builds the list rows either through stickyContent or as plain, optionally reorderable, items.
 */
private fun <T : Any> LazyListScope.populateLazyColumn(
    list: LazyPagingItems<T>,
    columnWidthSum: Dp,
    retryString: String?,
    stickyContent: (LazyListScope.(LazyPagingItems<T>) -> Unit)?,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((Int) -> Any)?,
    groupedItemIndices: MutableState<Map<Any, Int>>,
    onMove: ((Any, Any) -> Unit)?,
    listReorderableState: ReorderableLazyListState,
    listContent: @Composable (ReorderableCollectionItemScope, T) -> Unit,
) {
    handlePrependState(
        state = list,
        columnWidthSum = columnWidthSum,
        retryButtonMessage = retryString,
        retry = list::retry,
    )

    // When stickyContent is given, the flat items block is not emitted, so stickyContent must draw
    // every row itself. The indices it records end up in groupedItemIndices.
    if (stickyContent != null) {
        recordPagingItemIndices(
            setResult = { setGroupedItemIndices(groupedItemIndices, it) },
            block = {
                stickyItemContent(
                    stickyContent = stickyContent,
                    list = list,
                    scope = this,
                )
            },
        )
    } else {
        items(
            count = snapshot.size,
            key = resolvedKey,
        ) { index ->
            lazyColumnItem(
                list = list,
                snapshot = snapshot,
                resolvedKey = resolvedKey,
                onMove = onMove,
                listReorderableState = listReorderableState,
                listContent = listContent,
                index = index,
            )
        }
    }

    handleAppendState(
        state = list,
        columnWidthSum = columnWidthSum,
        retryButtonMessage = retryString,
        retry = { list.retry() },
    )
}
