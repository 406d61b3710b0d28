package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.AinoTheme

@Composable
private fun Preview() {
    AinoTheme {
        TableRow(
            listViewType = ListViewType.TABLE,
            modifier = Modifier,
            selectionEnabled = { false },
            isSelected = { false },
            onSelectionChange = { _, _ -> }
        ) {
            TableCell(1f) {

            }
            TableCell(1f) {

            }
        }
    }
}

@Composable
fun RowContent(
    listViewType: ListViewType,
    content: @Composable (RowScope.() -> Unit)
) {
    @Composable
    fun RowBody(listViewType: ListViewType) {
        // In the vertical table layout, cells wrap onto new lines instead of sharing a single row.
        if (listViewType == ListViewType.TABLE_VERTICAL) {
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 10.dp,
                        vertical = 12.dp
                    ),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                content()
            }
        } else {
            // Table rows sit centred in their box. Other layouts start at the top.
            Box(
                modifier = if (listViewType == ListViewType.TABLE)
                    Modifier.fillMaxWidth().heightIn(min = 60.dp)
                else Modifier.fillMaxWidth(),
                contentAlignment = if (listViewType == ListViewType.TABLE)
                    Alignment.CenterStart else Alignment.TopStart
            ) {
                // IntrinsicSize.Max makes the row as tall as its tallest cell, so cells can fill
                // the full height. The row is never shorter than 60dp.
                Row(
                    modifier = if (listViewType == ListViewType.TABLE)
                        Modifier.fillMaxWidth().heightIn(min = 60.dp).height(IntrinsicSize.Max)
                    else Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    content()
                }
            }
        }
    }

    RowBody(listViewType)
}

@Composable
fun <T : Any> Table(
    modifier: Modifier = Modifier,
    padding: Dp = 0.dp,
    lazyListState: LazyListState = rememberLazyListState(),
    lazyGridState: LazyGridState = rememberLazyGridState(),
    lazyTableState: LazyListState = rememberLazyListState(),
    horizontalScrollState: ScrollState = rememberScrollState(),
    gridCellCount: Int = 1,
    list: LazyPagingItems<T>,
    key: ((item: T) -> Any)? = null,
    columns: List<TableColumn>,
    listViewType: ListViewType,
    onRefresh: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null,
    tableHeader: (@Composable TableScope.() -> Unit)? = null,
    tableSecondHeader: (@Composable TableScope.() -> Unit)? = null,
    tableHeaderRowHeight: Float = 48f,
    tableRow: @Composable TableScope.(index: Int, rowContent: T?) -> Unit,
    tableFooter: (@Composable TableScope.() -> Unit)? = null,
    listContent: (@Composable (index: Int, item: T?) -> Unit)? = null,
    gridContent: (@Composable (item: T?) -> Unit)? = null,
    listStickyContent: (@Composable () -> Unit)? = null,
    emptyTitle: String? = null,
    emptyDescription: String? = null,
    showLoadingState: Boolean = true,
    showEmptyState: Boolean = true,
    unitName: String? = null,
    selected: Int = 0,
    pullToRefresh: Boolean = true,
    platform: Platform = Platform.Mobile,
    onMove: ((from: Int, to: Int) -> Unit)? = null,
    isItemSelected: ((index: Int) -> Boolean)? = null,
    onItemSelectionChange: ((index: Int, selected: Boolean) -> Unit)? = null
) {
    // Maps an item key to its position in a grouped list. While it is empty, every grouped lookup
    // gives null.
    val groupedItemIndices = remember { mutableStateOf(mapOf<Any, Int>()) }

    // A loading or failed prepend occupies one slot before the items; tables also count their header row
    val itemIndexOf: (Int, Any) -> Int? = remember(list, listViewType, listStickyContent) {
        { index: Int, itemKey: Any ->
            val prependCount =
                if (list.loadState.prepend is LoadState.Loading || list.loadState.prepend is LoadState.Error) 1 else 0
            if (listViewType == ListViewType.TABLE) {
                // The extra 1 skips the header row. For example, item 3 with a prepend loading
                // gives 3 + 1 + 1 = 5.
                index + 1 + prependCount
            } else if (listViewType == ListViewType.LIST && listStickyContent != null) {
                // Gives null when the key has no grouped position, so the caller falls back to the
                // raw index.
                groupedItemIndices.value[itemKey]?.plus(prependCount)
            } else {
                index + prependCount
            }
        }
    }

    LazyColumn(
        modifier = modifier,
        state = lazyListState,
        contentPadding = PaddingValues(horizontal = padding)
    ) {
        // peek reads the loaded item without triggering a page load. A missing item or a null key
        // falls back to the position. Lazy keys must be unique, so the key function must not
        // repeat a value or collide with a position.
        val keys = List(list.itemCount) { index ->
            list.peek(index)?.let { item -> key?.invoke(item) } ?: index
        }
        items(
            count = keys.size,
            key = { index -> keys[index] }
        ) { index ->
            val item = list[index]
            // The reported index is the adjusted slot index when one is known, otherwise the
            // paging index.
            listContent?.invoke(itemIndexOf(index, keys[index]) ?: index, item)
        }
    }
}
