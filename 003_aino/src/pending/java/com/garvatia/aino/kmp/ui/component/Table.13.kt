package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.ItemSnapshotList
import androidx.paging.compose.LazyPagingItems
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

// Draws one row inside a reorderable item, with a drag shadow while it is dragged.
@Composable
private fun <T : Any> tableRowReorderable(
    tableRow: (@Composable ReorderableCollectionItemScope.(index: Int, item: T?) -> Unit),
    index: Int,
    pagingPosition: PagingScrollPosition,
    item: T?,
    scope: ReorderableCollectionItemScope,
    isDragging: Boolean,
) {
    Box(
        modifier = Modifier.reorderDragShadow(
            isDragging = isDragging,
            shape = RoundedCornerShape(15.dp),
        ),
        contentAlignment = Alignment.TopStart,
    ) {
        // tableRow receives the display index, not the snapshot index. For example, with
        // displayIndexOffset 40, snapshot index 2 is shown as row 42.
        tableRow.invoke(
            scope,
            index + pagingPosition.displayIndexOffset,
            item
        )
    }
}

// Content of a single lazy list item: reorderable when onMove is set, plain otherwise.
@Composable
private fun <T : Any> tableLazyItem(
    list: LazyPagingItems<T>,
    snapshot: ItemSnapshotList<T>,
    index: Int,
    resolvedKey: ((Int) -> Any)?,
    onMove: ((Int, Int) -> Unit)?,
    listReorderableState: ReorderableLazyListState,
    tableRow: (@Composable ReorderableCollectionItemScope.(index: Int, item: T?) -> Unit),
    pagingPosition: PagingScrollPosition,
    lazyItemScope: LazyItemScope,
) {
    // When tableItem yields null for this index, the slot draws nothing.
    val item = list.tableItem(snapshot, index) ?: return
    // The reorder key has to be the same key that items() gets from resolvedKey, or the drag state
    // cannot match this row. The index fallback is used only when no resolvedKey is given.
    val itemKey: Any = resolvedKey?.invoke(index) ?: index
    if (onMove != null) {
        lazyItemScope.ReorderableItem(
            state = listReorderableState,
            key = itemKey,
        ) { isDragging ->
            tableRowReorderable(
                tableRow = tableRow,
                index = index,
                pagingPosition = pagingPosition,
                item = item,
                scope = this,
                isDragging = isDragging,
            )
        }
    } else {
        // Without onMove, rows still get a reorderable scope, but a disabled one. This lets the
        // same tableRow lambda work whether reordering is on or off.
        tableRow.invoke(
            DisabledReorderableCollectionItemScope,
            index + pagingPosition.displayIndexOffset,
            item
        )
    }
}

// Builds the lazy column: prepend state, the rows, then append state.
private fun <T : Any> tableLazyColumnContent(
    list: LazyPagingItems<T>,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((Int) -> Any)?,
    onMove: ((Int, Int) -> Unit)?,
    listReorderableState: ReorderableLazyListState,
    tableRow: (@Composable ReorderableCollectionItemScope.(index: Int, item: T?) -> Unit),
    pagingPosition: PagingScrollPosition,
    lazyColumn: LazyListScope,
) {
    // The prepend state is added before the rows so it appears above them.
    lazyColumn.handlePrependState(
        lazyPagingItems = list,
        columnWidthSum = columnWidthSum,
        retryString = retryString,
        prependRetry = list::retry,
    )
    // The row count comes from the same snapshot that tableLazyItem reads, so indices stay within
    // it.
    lazyColumn.items(
        count = snapshot.size,
        key = resolvedKey,
    ) { index ->
        tableLazyItem(
            list = list,
            snapshot = snapshot,
            index = index,
            resolvedKey = resolvedKey,
            onMove = onMove,
            listReorderableState = listReorderableState,
            tableRow = tableRow,
            pagingPosition = pagingPosition,
            lazyItemScope = this,
        )
    }
    // The append state is added after the rows so it appears below them.
    lazyColumn.handleAppendState(
        lazyPagingItems = list,
        columnWidthSum = columnWidthSum,
        retryString = retryString,
    ) {
        list.retry()
    }
}
