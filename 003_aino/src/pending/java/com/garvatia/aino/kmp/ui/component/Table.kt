package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.ItemSnapshotList
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.rememberReorderableLazyListState

val LocalHorizontalEnable = compositionLocalOf { false }
private val LocalTableListViewType = compositionLocalOf { ListViewType.TABLE }
private val LocalTableHeaderSelection = compositionLocalOf { TableHeaderSelection() }

@Composable
fun <T : Any> Table(
   modifier: Modifier = Modifier.fillMaxSize(),
   padding: Dp = 15.dp,
   lazyListState: LazyListState = rememberLazyListState(),
   lazyGridState: LazyGridState = rememberLazyGridState(),
   lazyTableState: LazyListState = rememberLazyListState(),
   horizontalScrollState: ScrollState = rememberScrollState(),
   gridCellCount: Int = 1,
   list: LazyPagingItems<T>?,
   key: ((index: Int) -> Any)? = null,
   columns: MutableList<TableColumn> = mutableListOf(),
   listViewType: ListViewType = ListViewType.LIST,
   onRefresh: () -> Unit = {},
   onRetry: () -> Unit = {},
   tableHeader: @Composable (RowScope.() -> Unit) = {},
   tableSecondHeader: (@Composable RowScope.() -> Unit)? = null,
   tableHeaderRowHeight: Dp = 42.dp,
   tableRow: @Composable (ReorderableCollectionItemScope.(index: Int, item: T) -> Unit) = { _, _ -> },
   tableFooter: (@Composable RowScope.() -> Unit)? = null,
   listContent: @Composable (ReorderableCollectionItemScope.(item: T) -> Unit) = { },
   gridContent: @Composable ((item: T) -> Unit) = { },
   listStickyContent: (LazyListScope.(list: LazyPagingItems<T>) -> Unit)? = null,
   emptyTitle: String = "",
   emptyDescription: String? = "",
   showLoadingState: Boolean = true,
   showEmptyState: Boolean = true,
   unitName: String? = "",
   selected: Int = 0,
   pullToRefresh: Boolean = true,
   platform: Platform? = Platform.UNKNOW,
   onMove: ((Int, Int) -> Unit)? = null,
   isItemSelected: ((T) -> Boolean)? = null,
   onItemSelectionChange: ((T, Boolean) -> Unit)? = null,
) {
   // All three positions are remembered before the null check below, so a saved position is not
   // dropped from composition while the list is still loading. Each view type keeps its own
   // position, so switching layouts never reuses another layout's offset.
   val pagingScrollPositionListState = rememberPagingScrollPosition()
   val pagingScrollPositionTableState = rememberPagingScrollPosition()
   val pagingScrollPositionGridState = rememberPagingScrollPosition()
   val pagingScrollPosition = when (listViewType) {
      ListViewType.TABLE -> pagingScrollPositionTableState
      ListViewType.GRID -> pagingScrollPositionGridState
      else -> pagingScrollPositionListState
   }

   // Until paging items exist, only the loading view is shown. None of the state below is created
   // yet.
   if (list == null) {
      LoadingView()
      return
   }

   val snapshotItems: ItemSnapshotList<T> = list.itemSnapshotList

   val uniqueStableKeys = key?.let { itemKey ->
      remember(snapshotItems, itemKey) {
         // Lazy layouts reject duplicate keys, so the raw keys are made unique before use. They
         // are rebuilt whenever the snapshot or the key function changes.
         List(snapshotItems.size) { index -> itemKey(index) }
            .uniqueLazyItemKeys()
      }
   }

   val stableKey = uniqueStableKeys?.let { stableKeys ->
      remember(stableKeys) {
         stableKeys::get
      }
   }

   // Saveable, so the pull-refresh flag survives recreation of the screen.
   val isPullRefreshing = rememberSaveable { mutableStateOf(false) }
   PullRefreshState(list, isPullRefreshing)
   val groupedItemIndices = remember { mutableStateOf<Map<Any, Int>>(emptyMap()) }

   // The state whose scroll position is preserved across paging refreshes
   val positionListState = if (listViewType == ListViewType.TABLE)
      lazyTableState else lazyListState
   // Only grid mode supplies a grid state to restore. Every other mode restores through the list
   // or table state.
   val positionGridState = if (listViewType == ListViewType.GRID)
      lazyGridState else null

   // The index-to-restoration mapping is rebuilt whenever the list, the view type or the sticky
   // content changes, so restoration follows the current layout.
   val indexToItemRestorationIndex: ((index: Int, key: Any) -> Int?)? = remember(
      list,
      listViewType,
      listStickyContent
   ) {
      { index, currentKey ->
         tableLambda8(
            list = list,
            listViewType = listViewType,
            listStickyContent = listStickyContent,
            groupedItemIndices = groupedItemIndices,
            index = index,
            key = currentKey
         )
      }
   }

   PreservePagingScrollPosition(
      list = list,
      key = stableKey,
      scrollPosition = pagingScrollPosition,
      lazyListState = positionListState,
      lazyGridState = positionGridState,
      indexToItemRestorationKey = indexToItemRestorationIndex
   )

   val columnWidthSum = calculateColumnWidthSum(columns)

   // This is the header-to-content gap for a 15.dp baseline, floored at zero. For example, a
   // padding of 10.dp gives 5.dp, and a padding of 20.dp gives 0.dp.
   val topPadding = maxOf(
      0.dp,
      15.dp - padding + 0.dp
   )

   val loadedItems = list.itemSnapshotList.items
   val loadedSelectedCount = if (isItemSelected == null) {
      0
   } else {
      loadedItems.count { item -> isItemSelected(item) }
   }

   // Only loaded items count toward this state. An empty page reads as Off rather than On, even
   // though "all zero items" are selected.
   val pageSelectionState = when {
      loadedItems.isEmpty() || loadedSelectedCount == 0 -> ToggleableState.Off
      loadedSelectedCount == loadedItems.size -> ToggleableState.On
      else -> ToggleableState.Indeterminate
   }

   // Page selection needs both callbacks and at least one loaded item; otherwise the header
   // control is disabled.
   val canSelectLoadedItems =
      isItemSelected != null && onItemSelectionChange != null && loadedItems.isNotEmpty()

   val onPageSelectionChange: () -> Unit = remember(
      canSelectLoadedItems,
      pageSelectionState,
      loadedItems,
      isItemSelected,
      onItemSelectionChange
   ) {
      {
         if (canSelectLoadedItems) {
            // If every loaded item is selected, a click clears them all; otherwise it selects them
            // all. Only items whose state differs get a callback. For example, with 3 of 5
            // selected, the state is Indeterminate, nextSelected is true, and 2 callbacks fire.
            val nextSelected = pageSelectionState != ToggleableState.On
            loadedItems
               .filter { item -> isItemSelected(item) != nextSelected }
               .forEach { item -> onItemSelectionChange(item, nextSelected) }
         }
      }
   }

   val headerSelection = TableHeaderSelection(
      state = pageSelectionState,
      enabled = canSelectLoadedItems,
      onClick = onPageSelectionChange
   )
   val retryString = stringResource(TextKey.Retry)

   val listOnMoveState: suspend CoroutineScope.(LazyListItemInfo, LazyListItemInfo) -> Unit =
      remember(onMove, list) {
         { from, to ->
            onMove?.let { callback ->
               moveReorderableTableItem(
                  fromLazyIndex = from.index,
                  toLazyIndex = to.index,
                  itemIndexOffset = 0,
                  itemCount = list.itemCount,
                  onMove = callback
               )
            }
         }
      }
   val listReorderableState = rememberReorderableLazyListState(
      lazyListState = lazyListState,
      onMove = listOnMoveState
   )
   // Unlike the list (offset 0), the table passes an offset of 1 to map its lazy indices onto item
   // indices.
   val tableOnMoveState: suspend CoroutineScope.(LazyListItemInfo, LazyListItemInfo) -> Unit =
      remember(onMove, list) {
         { from, to ->
            onMove?.let { callback ->
               moveReorderableTableItem(
                  fromLazyIndex = from.index,
                  toLazyIndex = to.index,
                  itemIndexOffset = 1,
                  itemCount = list.itemCount,
                  onMove = callback
               )
            }
         }
      }
   val tableReorderableState = rememberReorderableLazyListState(
      lazyListState = lazyTableState,
      onMove = tableOnMoveState
   )

   LaunchedEffect(selected, listViewType) {
      // This runs again when selected or the view type changes. It only jumps to index 0 when the
      // first visible item sits exactly at index 1 with zero offset; any other scroll position is
      // left alone.
      if (selected > 0) {
         val isScrollToTop = when (listViewType) {
            ListViewType.LIST,
            ListViewType.TABLE_VERTICAL -> lazyListState.firstVisibleItemIndex == 1 && lazyListState.firstVisibleItemScrollOffset == 0
            ListViewType.GRID -> lazyGridState.firstVisibleItemIndex == 1 && lazyGridState.firstVisibleItemScrollOffset == 0
            ListViewType.TABLE -> lazyTableState.firstVisibleItemIndex == 1 && lazyTableState.firstVisibleItemScrollOffset == 0
         }
         if (isScrollToTop) {
            when (listViewType) {
               ListViewType.LIST, ListViewType.TABLE_VERTICAL -> lazyListState.scrollToItem(0)
               ListViewType.GRID -> lazyGridState.scrollToItem(0)
               ListViewType.TABLE -> lazyTableState.scrollToItem(0)
            }
         }
      }
   }

   // A blank title falls back to the localized default text.
   val safeEmptyTitle = if (emptyTitle.isBlank())
      stringResource(resource = TextKey.No_transaction_recorded)
   else emptyTitle

   BoxWithConstraints(
      modifier = modifier
   ) {
      tableLambda14(
         listViewType,
         columnWidthSum,
         padding,
         headerSelection,
         showLoadingState,
         list,
         isPullRefreshing,
         onRetry,
         onRefresh,
         pullToRefresh,
         showEmptyState,
         safeEmptyTitle,
         emptyDescription,
         gridCellCount,
         lazyGridState,
         gridContent,
         retryString,
         snapshotItems,
         stableKey,
         topPadding,
         lazyListState,
         listStickyContent,
         listContent,
         onMove,
         listReorderableState,
         groupedItemIndices,
         tableRow,
         pagingScrollPosition,
         horizontalScrollState,
         lazyTableState,
         tableFooter,
         tableHeader,
         tableSecondHeader,
         tableHeaderRowHeight,
         tableReorderableState,
      )
   }
}
