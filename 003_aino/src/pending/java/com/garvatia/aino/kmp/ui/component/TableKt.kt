package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.paging.ItemSnapshotList
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.getError
import com.garvatia.aino.kmp.ui.model.ListViewType
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * The default applies wherever no tableRootContent is above in the tree.
 */
private val LocalHorizontalEnable = compositionLocalOf<Boolean> { false }
private val LocalTableListViewType = compositionLocalOf<ListViewType> { ListViewType.TABLE }
private val LocalTableHeaderSelection =
    compositionLocalOf { TableHeaderSelection() }

@Composable
private fun BoxWithConstraintsScope.tableRootContent(
    listViewType: ListViewType,
    columnWidthSum: Dp,
    padding: Dp,
    headerSelection: TableHeaderSelection,
    showLoadingState: Boolean,
    list: LazyPagingItems<Int>,
    isPullRefreshing: MutableState<Boolean>,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    pullToRefresh: Boolean,
    showEmptyState: Boolean,
    resolvedEmptyTitle: String,
    emptyDescription: String,
    gridCellCount: Int,
    lazyGridState: LazyGridState,
    gridContent: @Composable (Int?) -> Unit,
    retryString: String,
    snapshot: ItemSnapshotList<Int>,
    resolvedKey: (Int?) -> Any,
    offset: Dp,
    lazyListState: LazyListState,
    listStickyContent: @Composable () -> Unit,
    listContent: @Composable LazyItemScope.(Int?) -> Unit,
    onMove: (Any, Any) -> Unit,
    listReorderableState: ReorderableLazyListState?,
    groupedItemIndices: MutableState<Map<Any, Int>>,
    tableRow: @Composable LazyItemScope.(Int, Int?) -> Unit,
    pagingPosition: PagingScrollPosition,
    horizontalScrollState: ScrollState,
    lazyTableState: LazyListState,
    tableFooter: @Composable (TableFullLineScope.() -> Unit)?,
    tableHeader: @Composable (TableFullLineScope.() -> Unit)?,
    tableSecondHeader: @Composable (TableFullLineScope.() -> Unit)?,
    tableHeaderRowHeight: Dp,
    tableReorderableState: ReorderableLazyListState?,
) {
    // Horizontal scrolling starts once the width is at most the column sum plus padding on both
    // sides. For example, columns of 600dp with 16dp padding need 632dp, so a width of exactly
    // 632dp already scrolls. The grid view never scrolls horizontally.
    val width = maxWidth
    // Scroll horizontally when the table columns don't fit into the available width.
    val horizontalEnable = listViewType == ListViewType.TABLE && width <= columnWidthSum + (padding * 2)
    // These locals let nested rows and headers read the layout mode without passing parameters.
    // Outside this provider they fall back to no horizontal scroll, TABLE, and an empty
    // TableHeaderSelection.
    CompositionLocalProvider(
        LocalHorizontalEnable provides horizontalEnable,
        LocalTableListViewType provides listViewType,
        LocalTableHeaderSelection provides headerSelection
    ) {
        tableBodyContent(
            showLoadingState, list, isPullRefreshing, onRetry, onRefresh, pullToRefresh,
            showEmptyState, resolvedEmptyTitle, emptyDescription, padding, gridCellCount,
            lazyGridState, gridContent, columnWidthSum, retryString, snapshot, resolvedKey,
            offset, lazyListState, listStickyContent, listContent, onMove, listReorderableState,
            groupedItemIndices, tableRow, pagingPosition, horizontalEnable, horizontalScrollState,
            lazyTableState, width, tableFooter, tableHeader, tableSecondHeader,
            tableHeaderRowHeight, tableReorderableState
        )
    }
}

@Composable
private fun tableBodyContent(
    showLoadingState: Boolean,
    list: LazyPagingItems<Int>,
    isPullRefreshing: MutableState<Boolean>,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    pullToRefresh: Boolean,
    showEmptyState: Boolean,
    resolvedEmptyTitle: String,
    emptyDescription: String,
    padding: Dp,
    gridCellCount: Int,
    lazyGridState: LazyGridState,
    gridContent: @Composable (Int?) -> Unit,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<Int>,
    resolvedKey: (Int?) -> Any,
    offset: Dp,
    lazyListState: LazyListState,
    listStickyContent: @Composable () -> Unit,
    listContent: @Composable LazyItemScope.(Int?) -> Unit,
    onMove: (Any, Any) -> Unit,
    listReorderableState: ReorderableLazyListState?,
    groupedItemIndices: MutableState<Map<Any, Int>>,
    tableRow: @Composable LazyItemScope.(Int, Int?) -> Unit,
    pagingPosition: PagingScrollPosition,
    horizontalEnable: Boolean,
    horizontalScrollState: ScrollState,
    lazyTableState: LazyListState,
    width: androidx.compose.ui.unit.Dp,
    tableFooter: @Composable (TableFullLineScope.() -> Unit)?,
    tableHeader: @Composable (TableFullLineScope.() -> Unit)?,
    tableSecondHeader: @Composable (TableFullLineScope.() -> Unit)?,
    tableHeaderRowHeight: Dp,
    tableReorderableState: ReorderableLazyListState?
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The full-screen loader appears only on a first load with nothing to show. During a pull
        // refresh the pull box's own indicator is used instead, and a refresh with rows already
        // present keeps those rows visible.
        if (showLoadingState && list.loadState.refresh is LoadState.Loading && list.itemCount == 0 && !isPullRefreshing.value) LoadingView()

        // The error view replaces content only when no items are loaded. A failed refresh over
        // cached rows leaves the rows on screen.
        if (list.loadState.refresh is LoadState.Error && list.itemCount == 0) {
            val error = list.loadState.refresh.getError()
            val status = error.status
            // Remembered on onRetry so the view gets the same lambda until onRetry itself changes.
            ErrorConnectionView(status, remember(onRetry) { { onRetry() } })
        }
        // The flag is set before anything else so the pull box shows its indicator at once and the
        // full-screen loader above stays hidden for this refresh. captureBeforeRefresh runs before
        // onRefresh so whatever it records comes from the list as it was before new data arrives.
        val onRefreshCallback = remember(isPullRefreshing, onRefresh) {
            {
                isPullRefreshing.value = true
                PagingScrollRefreshCoordinator.captureBeforeRefresh()
                onRefresh()
            }
        }

        // isRefreshing reads the shared flag, and nothing in this file sets it back to false. With
        // pullToRefresh false the gesture is disabled, but the content still renders.
        PlatformPullToRefreshBox(
            modifier = Modifier.fillMaxSize(),
            isRefreshing = isPullRefreshing.value,
            onRefresh = onRefreshCallback,
            enabled = pullToRefresh,
            content = {
                tablePullRefreshContent(
                    list, showEmptyState, resolvedEmptyTitle, emptyDescription, padding,
                    gridCellCount, lazyGridState, gridContent, columnWidthSum, retryString,
                    snapshot, resolvedKey, offset, lazyListState, listStickyContent,
                    listContent, onMove, listReorderableState, groupedItemIndices, tableRow,
                    pagingPosition, horizontalEnable, horizontalScrollState, lazyTableState,
                    width, tableFooter, tableHeader, tableSecondHeader, tableHeaderRowHeight,
                    tableReorderableState
                )
            }
        )
    }
}

@Composable
private fun BoxScope.tablePullRefreshContent(
    list: LazyPagingItems<Int>,
    showEmptyState: Boolean,
    resolvedEmptyTitle: String,
    emptyDescription: String,
    padding: Dp,
    gridCellCount: Int,
    lazyGridState: LazyGridState,
    gridContent: @Composable (Int?) -> Unit,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<Int>,
    resolvedKey: (Int?) -> Any,
    offset: Dp,
    lazyListState: LazyListState,
    listStickyContent: @Composable () -> Unit,
    listContent: @Composable LazyItemScope.(Int?) -> Unit,
    onMove: (Any, Any) -> Unit,
    listReorderableState: ReorderableLazyListState?,
    groupedItemIndices: MutableState<Map<Any, Int>>,
    tableRow: @Composable LazyItemScope.(Int, Int?) -> Unit,
    pagingPosition: PagingScrollPosition,
    horizontalEnable: Boolean,
    horizontalScrollState: ScrollState,
    lazyTableState: LazyListState,
    width: androidx.compose.ui.unit.Dp,
    tableFooter: @Composable (TableFullLineScope.() -> Unit)?,
    tableHeader: @Composable (TableFullLineScope.() -> Unit)?,
    tableSecondHeader: @Composable (TableFullLineScope.() -> Unit)?,
    tableHeaderRowHeight: Dp,
    tableReorderableState: ReorderableLazyListState?
) {
    // The empty view sits inside the pull box so an empty screen can still be pulled to refresh.
    // It depends only on the item count, not on the load state.
    if (showEmptyState && list.itemCount == 0) {
        EmptyView(title = resolvedEmptyTitle, description = emptyDescription)
    }
}

/** Sticky header content for one group of paged items. */
@Composable
private fun LazyItemScope.stickyGroupHeaderContent(
    headerContent: @Composable (Any?) -> Unit,
    currentGroup: Any?,
    index: Int
) {
    headerContent(currentGroup)
}
