package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.ItemSnapshotList
import androidx.paging.compose.LazyPagingItems
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

// Builds the table's lazy column content: sticky header, prepend state, paged rows and append state.
private fun <T : Any> LazyListScope.tableLazyColumn(
    list: LazyPagingItems<T>,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((index: Int) -> Any)?,
    tableSecondHeader: @Composable ColumnScope.() -> Unit,
    tableHeaderRowHeight: Dp,
    tableHeader: @Composable RowScope.() -> Unit,
    onMove: ((fromIndex: Int, toIndex: Int) -> Unit)?,
    tableReorderableState: ReorderableLazyListState,
    tableRow: @Composable (ReorderableCollectionItemScope, index: Int, item: T) -> Unit,
    pagingPosition: PagingScrollPosition
) {
    stickyHeader {
        Column {
            tableSecondHeader()
            Row(Modifier.height(tableHeaderRowHeight)) {
                tableHeader()
            }
        }
    }

    // Sits between the sticky header and the rows, so the prepend loading or retry UI appears
    // above the first row.
    handlePrependState(list, columnWidthSum, retryString, onRetry = { list.retry() })

    // Counts come from the snapshot rather than the paging list, so indexes here are positions in
    // that snapshot. A row whose item resolves to null renders nothing.
    items(
        count = snapshot.size,
        key = resolvedKey
    ) { index ->
        val item = list.tableItem(snapshot, index) ?: return@items
        // Falls back to the index when no key is resolved.
        val itemKey = resolvedKey?.invoke(index) ?: index

        if (onMove != null) {
            // Uses the same key as the lazy item, so the reorder state can track the row being
            // dragged.
            ReorderableItem(tableReorderableState, key = itemKey) { isDragging ->
                Box(
                    Modifier.reorderDragShadow(
                        isDragging = isDragging,
                        shape = RoundedCornerShape(15.dp),
                    )
                ) {
                    // The row receives a display index, not the snapshot index. With an offset of
                    // 40, snapshot index 0 is passed as 40.
                    tableRow(this@ReorderableItem, index + pagingPosition.displayIndexOffset, item)
                }
            }
        } else {
            // Without onMove, rows get a disabled drag scope, so tableRow keeps one signature
            // either way.
            tableRow(DisabledReorderableCollectionItemScope, index + pagingPosition.displayIndexOffset, item)
        }
    }

    handleAppendState(list, columnWidthSum, retryString, onRetry = { list.retry() })
}
