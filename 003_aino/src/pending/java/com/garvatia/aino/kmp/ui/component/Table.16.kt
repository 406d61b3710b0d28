package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.ItemSnapshotList
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.MyHorizontalScrollbar
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.platform.MyLazyGridScrollbar
import sh.calvin.reorderable.ReorderableLazyListState

// Content of the pull-to-refresh box: lays out the paged items according to the list view type,
// or shows the empty state when there are no items.
@Composable
private fun BoxScope.tablePullToRefreshContent(
    list: LazyPagingItems<*>,
    listViewType: ListViewType,
    showEmptyState: Boolean,
    resolvedEmptyTitle: String,
    emptyDescription: String,
    padding: Dp,
    gridCellCount: Int,
    lazyGridState: LazyGridState,
    gridContent: @Composable ((item: Any?) -> Unit)?,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<*>,
    resolvedKey: (Any?) -> Any?,
    offset: Dp,
    lazyListState: LazyListState,
    listStickyContent: @Composable (() -> Unit)?,
    listContent: @Composable (index: Int, item: Any?) -> Unit,
    onMove: (Int, Int) -> Unit,
    listReorderableState: ReorderableLazyListState,
    groupedItemIndices: MutableState<Map<Any, IntArray>?>,
    tableRow: @Composable ((index: Int, item: Any?, modifier: Modifier) -> Unit),
    pagingPosition: PagingScrollPosition,
    horizontalEnable: Boolean,
    horizontalScrollState: ScrollState,
    lazyTableState: LazyListState,
    width: Dp,
    tableFooter: (@Composable RowScope.() -> Unit)?,
    tableHeader: (@Composable RowScope.() -> Unit)?,
    tableSecondHeader: (@Composable RowScope.() -> Unit)?,
    tableHeaderRowHeight: Dp,
    tableReorderableState: ReorderableLazyListState,
) {

    // When there are no items, nothing here is drawn. The empty view below is then shown only if
    // showEmptyState is true; otherwise the box stays blank.
    if (list.itemCount > 0) {
        when (listViewType) {


            ListViewType.TABLE -> {
                Box(modifier = Modifier, Alignment.TopStart) {
                    // The list and the footer share this Column, so when horizontalEnable is true
                    // they scroll sideways together.
                    Column(
                        modifier = if (horizontalEnable)
                            Modifier
                                .fillMaxSize()
                                .horizontalScroll(state = horizontalScrollState)
                        else
                            Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // With a footer, the list takes weight(1f) so it only fills the height the
                        // footer leaves free. With fillMaxSize it would take the whole height and
                        // push the footer out of view.
                        LazyColumn(
                            modifier = if (tableFooter == null) {
                                Modifier.fillMaxSize()
                            } else {
                                Modifier
                                    .weight(1f)
                                    .fillMaxWidth()
                            },
                            state = lazyTableState,
                            contentPadding = PaddingValues(
                                horizontal = padding,
                                vertical = 10.dp
                            ),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The table uses its own lazyTableState and tableReorderableState.
                            // Each reorderable state must stay paired with the LazyListState of
                            // the column it reorders.
                            tableItems(
                                list,
                                columnWidthSum,
                                retryString,
                                snapshot,
                                resolvedKey,
                                tableSecondHeader,
                                tableHeaderRowHeight,
                                tableHeader,
                                onMove,
                                tableReorderableState,
                                tableRow,
                                pagingPosition,
                                this
                            )
                        }

                        // The footer is a fixed 48dp row below the list, inset by the same
                        // horizontal padding as the rows. Its border and background share the same
                        // colour and the same 15dp corners.
                        if (tableFooter != null) {
                            Row(
                                modifier = Modifier
                                    .padding(horizontal = padding, vertical = 8.dp)
                                    .height(48.dp)
                                    .border(
                                        BorderStroke(
                                            1.dp,
                                            MaterialTheme.colorScheme.primaryContainer
                                        ),
                                        RoundedCornerShape(15.dp)
                                    )
                                    .background(
                                        color = MaterialTheme.colorScheme.primaryContainer,
                                        shape = RoundedCornerShape(15.dp)
                                    ),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The footer lambda is called with this RowScope as its receiver,
                                // so it can use Row modifiers such as weight.
                                tableFooter.invoke(this)
                            }
                        }
                    }
                    // The scrollbars sit outside the horizontally scrolling Column, so they stay
                    // in place while the table scrolls sideways. Each one is shifted by -offset on
                    // the x axis.
                    MyLazyColumnScrollbar(
                        lazyTableState,
                        modifier = Modifier
                            .offset(x = -offset, y = 0.dp)
                    )

                    // The horizontal scrollbar appears only when the viewport is no wider than the
                    // columns plus the padding. For example, a width of 800dp with columnWidthSum
                    // 760dp and padding 16dp gives 800 <= 776, which is false, so no scrollbar is
                    // drawn. This check does not look at horizontalEnable.
                    if (width <= columnWidthSum + padding + 0.dp) {
                        MyHorizontalScrollbar(
                            horizontalScrollState,
                            null
                        )
                    }
                }
            }

            ListViewType.GRID -> {
                Box(modifier = Modifier, Alignment.TopStart) {
                    // GridCells.Fixed rejects a count of zero or less, so gridCellCount must be at
                    // least 1.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(gridCellCount),
                        modifier = Modifier.fillMaxWidth(),
                        state = lazyGridState,
                        contentPadding = PaddingValues(
                            horizontal = padding,
                            vertical = 10.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(15.dp),
                        horizontalArrangement = Arrangement.spacedBy(15.dp),
                    ) {
                        gridItems(
                            list,
                            columnWidthSum,
                            retryString,
                            snapshot,
                            resolvedKey,
                            gridContent,
                            this
                        )
                    }

                    // The grid scrollbar tracks lazyGridState, which must be the same state passed
                    // to LazyVerticalGrid above.
                    MyLazyGridScrollbar(
                        lazyGridState,
                        modifier = Modifier.offset(x = -offset, y = 0.dp)
                    )
                }
            }

            // LIST and TABLE_VERTICAL share lazyListState and listReorderableState. Switching
            // between these two views therefore keeps one scroll position, while TABLE keeps its
            // own.
            ListViewType.LIST -> {
                Box(modifier = Modifier, Alignment.TopStart) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = lazyListState,
                        contentPadding = PaddingValues(
                            horizontal = padding,
                            vertical = 10.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(15.dp),
                    ) {
                        listItems(
                            list,
                            columnWidthSum,
                            retryString,
                            listStickyContent,
                            snapshot,
                            resolvedKey,
                            groupedItemIndices,
                            onMove,
                            listReorderableState,
                            listContent,
                            this
                        )
                    }

                    MyLazyColumnScrollbar(
                        lazyListState,
                        modifier = Modifier
                            .offset(x = -offset, y = 0.dp)
                    )
                }
            }

            // This is a vertical table built from tableRow, but it sits in the plain list column.
            // Unlike TABLE it takes no header, footer or horizontal scroll, and it uses 15dp
            // spacing instead of 8dp.
            ListViewType.TABLE_VERTICAL -> {
                Box(modifier = Modifier, Alignment.TopStart) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = lazyListState,
                        contentPadding = PaddingValues(
                            horizontal = padding,
                            vertical = 10.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(15.dp),
                    ) {
                        tableVerticalItems(
                            list,
                            columnWidthSum,
                            retryString,
                            snapshot,
                            resolvedKey,
                            onMove,
                            listReorderableState,
                            tableRow,
                            pagingPosition,
                            this
                        )
                    }
                    MyLazyColumnScrollbar(
                        lazyListState,
                        modifier = Modifier
                            .offset(x = -offset, y = 0.dp)
                    )
                }
            }
        }
    }

    // This check is the exact opposite of the item check above, so the empty view and the item
    // layouts never appear together.
    if (showEmptyState && list.itemCount == 0) {
        EmptyView(
            title = resolvedEmptyTitle,
            description = emptyDescription
        )
    }
}
