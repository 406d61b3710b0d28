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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Selection
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import coil3.compose.LocalPlatformContext
import coil3.compose.SubcomposeAsyncImage
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.ui.text.TextStyle
import com.garvatia.aino.data.model.BankName
import org.jetbrains.compose.resources.painterResource
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.layout.defaultMinSize
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.ContactBalanceType
import com.garvatia.aino.data.model.ContactType
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.firstDayTime
import com.garvatia.aino.utils.lastDayTime
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.paging.LoadState
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.key
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import com.garvatia.aino.platform.MyHorizontalScrollbar
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.platform.MyLazyGridScrollbar
import coil3.compose.AsyncImage
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.fill.CaretDown
import com.adamglin.phosphoricons.fill.CaretLeft
import com.adamglin.phosphoricons.fill.CaretRight
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.garvatia.aino.platform.getBankDetails
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.CompositionLocalProvider
import com.garvatia.aino.data.model.getError

/**
 * Tells column modifiers whether the TABLE layout is scrolling sideways. tableRootContent provides
 * it, and while it is true tableColumnModifier gives every column its fixed width instead of
 * letting increaseWidth columns stretch. It defaults to false, so cells composed outside a Table
 * behave as if the table fits its width.
 */
val LocalHorizontalEnable = compositionLocalOf { false }

/**
 * The view type read by RowContent and the RowColumn* cells to choose between a table cell, a
 * vertical card and a plain column. tableRootContent provides the Table's listViewType; wherever
 * it is not provided, the cells lay out as TABLE.
 */
private val LocalTableListViewType = compositionLocalOf { ListViewType.TABLE }

/**
 * Carries the page-wide select-all state from Table down to the checkbox header cell.
 * HeaderColumnContent is called inside caller-supplied header lambdas and has no parameter for
 * this state. Without a provider, the default TableHeaderSelection() is used.
 */
private val LocalTableHeaderSelection = compositionLocalOf { TableHeaderSelection() }

/**
 * Each layout keeps its own state: lazyListState serves LIST and TABLE_VERTICAL, lazyGridState
 * serves GRID, lazyTableState serves TABLE, and horizontalScrollState is only used while a TABLE
 * is wider than its box. A null list shows only LoadingView. Setting onMove enables drag
 * reordering in the ungrouped list and table layouts. Providing both isItemSelected and
 * onItemSelectionChange enables the header's select-all checkbox. key maps a snapshot index to a
 * lazy item key; without it the lazy layouts use their own default keys.
 */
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
   // All three position holders are remembered on every composition, before the null-list return
   // below. This way each layout keeps its own record across view-type switches and while the list
   // is null. TABLE_VERTICAL falls into the else branch and shares the LIST holder, matching the
   // lazyListState that both of them scroll.
   val pagingScrollPositionListState = rememberPagingScrollPosition()
   val pagingScrollPositionTableState = rememberPagingScrollPosition()
   val pagingScrollPositionGridState = rememberPagingScrollPosition()
   val pagingScrollPosition = when (listViewType) {
      ListViewType.TABLE -> pagingScrollPositionTableState
      ListViewType.GRID -> pagingScrollPositionGridState
      else -> pagingScrollPositionListState
   }

   if (list == null) {
      LoadingView()
      return
   }

   // Keys, the select-all count, the item slots and the scroll restoration all read this one
   // snapshot. Within a composition they therefore agree on size and order, even if the paging
   // items change in the meantime.
   val snapshotItems: ItemSnapshotList<T> = list.itemSnapshotList

   // A key is computed for every snapshot slot, placeholders included, and the list is recomputed
   // only when the snapshot or the key lambda changes. The list goes through uniqueLazyItemKeys
   // before it is used as lazy keys, because lazy layouts do not accept the same key twice.
   val uniqueStableKeys = key?.let { itemKey ->
      remember(snapshotItems, itemKey) {
         uniqueLazyItemKeys(List(snapshotItems.size) { index -> itemKey(index) })
      }
   }

   // Turns the key list into an index-to-key function for the lazy items() calls; remembering it
   // on the list keeps one function instance while the keys stay equal. With no key parameter this
   // is null and the lazy items fall back to default keys.
   val stableKey = uniqueStableKeys?.let { stableKeys ->
      remember(stableKeys) {
         stableKeys::get
      }
   }

   // Saved across configuration changes. onRefreshCallback sets it to true, tableBodyContent hides
   // the full-screen LoadingView while it is true, and list.PullRefreshState receives the same
   // state object.
   val isPullRefreshing = rememberSaveable { mutableStateOf(false) }
   list.PullRefreshState(isPullRefreshing)
   // Maps item keys to lazy indices when the LIST layout groups items under sticky headers.
   // populateLazyColumn fills it through recordPagingItemIndices, and the restoration mapper below
   // reads it. It is a plain remember, so it starts empty and key lookups give null until the
   // first record arrives.
   val groupedItemIndices = remember { mutableStateOf<Map<Any, Int>>(emptyMap()) }

   // The state whose scroll position is preserved across paging refreshes
   val positionListState = if (listViewType == ListViewType.TABLE)
      // GRID has no lazy list of its own here, so in that layout this falls back to lazyListState,
      // while the grid state below is the one restoration works on.
      lazyTableState else lazyListState
   // Non-null only in GRID, which directs the restoration code to the grid instead of a list.
   val positionGridState = if (listViewType == ListViewType.GRID)
      lazyGridState else null

   // Remembered on list, listViewType and listStickyContent. loadState is read each time the
   // mapper runs, so the prepend slot is counted as it stands at restoration time, not as it stood
   // when the lambda was built.
   val indexToItemRestorationIndex: (index: Int, key: Any) -> Int? = remember(
      list,
      listViewType,
      listStickyContent
   ) {
      { index, currentKey ->
         // A loading or failed prepend occupies one slot before the items; tables also count
         // their header row, so item 3 with a prepend loading is lazy index 3 + 1 + 1 = 5. A key
         // with no grouped position gives null, and the caller falls back to the raw index.
         val prependCount =
            if (list.loadState.prepend is LoadState.Loading || list.loadState.prepend is LoadState.Error) 1 else 0
         // TABLE adds one for its sticky header row. TABLE_VERTICAL, GRID and LIST without sticky
         // content have no header slot, so index 7 with no prepend maps to 7. Grouped LIST cannot
         // use arithmetic, because each sticky group header shifts the following items by a
         // different amount.
         when {
            listViewType == ListViewType.TABLE -> index + 1 + prependCount
            listViewType == ListViewType.LIST && listStickyContent != null ->
               groupedItemIndices.value[currentKey]?.plus(prependCount)
            else -> index + prependCount
         }
      }
   }

   // Receives the snapshot, the unique keys, the position holder of the current layout, the
   // matching list or grid state, and the mapper above. The mapper is needed because lazy indices
   // also count prepend slots, header rows and group headers.
   PreservePagingScrollPosition(
      list = list,
      snapshot = snapshotItems,
      keys = uniqueStableKeys,
      position = pagingScrollPosition,
      listState = positionListState,
      gridState = positionGridState,
      itemIndex = indexToItemRestorationIndex
   )

   // Example: widths 100, 150 and 80 give 330.dp, plus 2 gaps × 0.5 = 1.dp, plus 2.dp, for 333.dp.
   // tableRootContent compares this with the available width, and the prepend and append handlers
   // also receive it.
   val columnWidthSum = calculateColumnWidthSum(columns)

   // Passed down as the scrollbar offset, so the scrollbars shift left by 15.dp minus padding.
   // With padding 10.dp they move 5.dp; with the default 15.dp or anything larger, the result is
   // clamped to 0.dp.
   val topPadding = maxOf(
      0.dp,
      15.dp - padding + 0.dp
   )

   // ItemSnapshotList.items holds only loaded items, so placeholders never count toward the
   // selection state and never receive selection callbacks.
   val loadedItems = list.itemSnapshotList.items
   // Without an isItemSelected callback nothing counts as selected, and the header checkbox stays
   // Off.
   val loadedSelectedCount = if (isItemSelected == null) {
      0
   } else {
      loadedItems.count { item -> isItemSelected(item) }
   }

   // Example with 10 loaded items: 0 selected is Off, 10 selected is On, and 3 selected is
   // Indeterminate. An empty page is Off regardless of the callbacks.
   val pageSelectionState = when {
      loadedItems.isEmpty() || loadedSelectedCount == 0 -> ToggleableState.Off
      loadedSelectedCount == loadedItems.size -> ToggleableState.On
      else -> ToggleableState.Indeterminate
   }

   // Select-all needs both callbacks and at least one loaded item; otherwise the header checkbox
   // is shown but cannot be clicked.
   val canSelectLoadedItems =
      isItemSelected != null && onItemSelectionChange != null && loadedItems.isNotEmpty()

   // Rebuilt whenever the state, items or callbacks change, so a click always acts on the current
   // page. From On it deselects; from Off or Indeterminate it selects. Only items whose state
   // differs get a callback: with 3 of 10 selected, a click sends 7 calls with true, and a second
   // click then sends 10 calls with false.
   val onPageSelectionChange: () -> Unit = remember(
      canSelectLoadedItems,
      pageSelectionState,
      loadedItems,
      isItemSelected,
      onItemSelectionChange
   ) {
      {
         if (canSelectLoadedItems) {
            val nextSelected = pageSelectionState != ToggleableState.On
            loadedItems
               .filter { item -> isItemSelected(item) != nextSelected }
               .forEach { item -> onItemSelectionChange(item, nextSelected) }
         }
      }
   }

   // Built fresh on each composition and published through LocalTableHeaderSelection, where the
   // checkbox header cell reads it.
   val headerSelection = TableHeaderSelection(
      state = pageSelectionState,
      enabled = canSelectLoadedItems,
      onClick = onPageSelectionChange
   )
   // Resolved here because the lazy list and grid builders that show retry rows are not composable
   // and cannot look up string resources themselves.
   val retryString = stringResource(TextKey.retry)

   // Drag handler for the lazy list, where lazy indices equal item indices apart from a prepend
   // slot. Example with a loading prepend: dragging lazy 3 onto lazy 5 calls onMove(2, 4). When
   // onMove is null the handler does nothing. loadState is read at drag time, not when the lambda
   // is remembered.
   val listOnMoveState: suspend CoroutineScope.(LazyListItemInfo, LazyListItemInfo) -> Unit =
      remember(onMove, list) {
         { from, to ->
            onMove?.let { callback ->
               moveReorderableTableItem(
                  fromLazyIndex = from.index,
                  toLazyIndex = to.index,
                  itemIndexOffset = if (list.loadState.prepend is LoadState.Loading || list.loadState.prepend is LoadState.Error) 1 else 0,
                  itemCount = list.itemCount,
                  onMove = callback
               )
            }
         }
      }
   // Bound to lazyListState, so it serves both the LIST layout and TABLE_VERTICAL; TABLE_VERTICAL
   // has no header row and therefore fits the list handler's zero offset.
   val listReorderableState = rememberReorderableLazyListState(
      lazyListState = lazyListState,
      onMove = listOnMoveState
   )
   // Unlike the list (offset 0), the table passes an offset of 1 to map its lazy indices onto item
   // indices; both add 1 while a prepend slot is shown.
   val tableOnMoveState: suspend CoroutineScope.(LazyListItemInfo, LazyListItemInfo) -> Unit =
      remember(onMove, list) {
         { from, to ->
            onMove?.let { callback ->
               moveReorderableTableItem(
                  fromLazyIndex = from.index,
                  toLazyIndex = to.index,
                  itemIndexOffset = 1 + if (list.loadState.prepend is LoadState.Loading || list.loadState.prepend is LoadState.Error) 1 else 0,
                  itemCount = list.itemCount,
                  onMove = callback
               )
            }
         }
      }
   // Bound to lazyTableState, which only the TABLE layout scrolls. Example with no prepend:
   // dragging lazy 1 onto lazy 3 calls onMove(0, 2). Dropping onto lazy 0, the sticky header,
   // gives item -1, and the move is ignored.
   val tableReorderableState = rememberReorderableLazyListState(
      lazyListState = lazyTableState,
      onMove = tableOnMoveState
   )

   // Reruns when selected or the view type changes. It acts only when selected is positive and the
   // current layout rests exactly on lazy index 1 with zero offset; it then jumps back to index 0,
   // bringing the first slot into view. Any other position is left alone. Both when blocks cover
   // every ListViewType without an else, so a new view type needs a branch in each.
   LaunchedEffect(selected, listViewType) {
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

   // A blank title, including the default empty string, falls back to the localized
   // no_transaction_recorded text; the description is passed on as given.
   val safeEmptyTitle = if (emptyTitle.isBlank())
      stringResource(TextKey.no_transaction_recorded)
   else emptyTitle

   // BoxWithConstraints exposes maxWidth, which tableRootContent compares with the column total to
   // decide on horizontal scrolling.
   BoxWithConstraints(
      modifier = modifier
   ) {
      tableRootContent(
         listViewType, showLoadingState, headerSelection, list, isPullRefreshing, onRetry, onRefresh,
         pullToRefresh, showEmptyState, safeEmptyTitle, emptyDescription, padding, gridCellCount,
         lazyGridState, gridContent, columnWidthSum, retryString, snapshotItems, stableKey, topPadding,
         lazyListState, listStickyContent, listContent, onMove, listReorderableState, groupedItemIndices,
         tableRow, pagingScrollPosition, horizontalScrollState, lazyTableState, tableFooter, tableHeader,
         tableSecondHeader, tableHeaderRowHeight, tableReorderableState,
      )
   }
}

// Maps lazy list indices to item indices and only moves when both lie inside the items.
private fun moveReorderableTableItem(
    fromLazyIndex: Int,
    toLazyIndex: Int,
    itemIndexOffset: Int,
    itemCount: Int,
    onMove: (Int, Int) -> Unit
) {
    // Example for the table with a header and a loading prepend (offset 2) and 10 items: lazy 2
    // maps to item 0 and lazy 5 to item 3, giving onMove(0, 3). Lazy 1 gives -1, and lazy 12, an
    // append slot, gives 10. If either end falls outside 0 until 10, the whole move is dropped.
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
    // Keyed on the paging items, the snapshot and the index, so it runs once per slot and
    // snapshot. The identity check skips the access when the paging items already hold a newer
    // snapshot, and the range check guards against an itemCount that has shrunk. Calling get on
    // LazyPagingItems is what reports the access to paging.
    LaunchedEffect(this, snapshot, index) {
        if (
            itemSnapshotList === snapshot &&
            index in 0 until itemCount
        ) {
            get(index)
        }
    }

    // Returns null for a placeholder or for an index past the snapshot, and every caller here then
    // draws nothing for that slot.
    return snapshot.getOrNull(index)
}

/**
 * Emits one sticky header before each run of items that share a non-null group, followed by the
 * items themselves. Example: groups A, A, B give headers before index 0 and index 2. Header keys
 * use headerKey when it is given and the index otherwise, as in "sticky_header_2"; item keys come
 * from itemKey or the lazy defaults. All slots are built from the snapshot taken at call time.
 */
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
        // Placeholders produce neither a header nor an item, so they take no lazy slot.
        val peekedItem = snapshot[index] ?: continue
        val currentGroup = groupKey(peekedItem)
        // Only the immediately preceding slot is compared. A placeholder there gives a null
        // previous group, so the next loaded item with a group starts a header.
        val previousGroup = if (index > 0) {
            snapshot[index - 1]?.let(groupKey)
        } else {
            null
        }

        // Items with a null group get no header of their own and stay under whatever header came
        // before them.
        if (currentGroup != null && currentGroup != previousGroup) {
            stickyHeader(
                key = "sticky_header_${headerKey?.invoke(currentGroup) ?: index}"
            ) {
                headerContent(currentGroup)
            }
        }

        // The item is read again through tableItem inside the slot, so composing the slot also
        // touches the paging items.
        item(key = itemKey?.invoke(index, peekedItem)) {
            pagingItems.tableItem(snapshot, index)?.let { item ->
                itemContent(index, item)
            }
        }
    }
}

@Composable
private fun RowScope.RowColumnDivider() {
    // A hairline separator drawn between body cells of the TABLE layout.
    VerticalDivider(
        modifier = Modifier.fillMaxHeight(),
        thickness = 0.2.dp,
        color = MaterialTheme.colorScheme.outlineVariant
    )
}

@Composable
private fun RowScope.RowColumnSpace() {
    // An invisible gap as wide as RowColumnDivider. Header cells place it between columns so they
    // stay aligned with the body cells, which place a divider in the same spot.
    Spacer(
        modifier = Modifier
            .width(0.2.dp)
            .fillMaxHeight()
    )
}

// Header row showing the item count and the number of selected items.
@Composable
fun CountStickyHeader(
    count: Int,
    select: Int,
    unitName: String,
    isTable: Boolean = false,
    width: Dp? = null
) {
    // A given width pins the row, as inside a horizontally scrolling table; without one, the row
    // fills its parent.
    val rowModifier = if (width != null) {
        Modifier.width(width)
    } else {
        Modifier.fillMaxWidth()
    }
    
    Row(
        modifier = rowModifier
            .height(40.dp)
            .background(MaterialTheme.colorScheme.surface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each part shows only when its number is positive. Count 0 with select 3 shows just the
        // selection part, and both at 0 leave an empty 40.dp bar.
        if (count > 0) {
            Text(
                modifier = Modifier.padding(start = 2.dp),
                text = "$count $unitName",
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = MaterialTheme.typography.titleMedium.fontFamily
            )
        }
        if (select > 0) {
            // The extra 10.dp gap separates the two parts only in table mode, and only when the
            // count text is also present.
            if (isTable && count > 0) Spacer(Modifier.width(10.dp))
            Row(
                modifier = Modifier.padding(start = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    PhosphorIcons.Bold.Selection,
                    modifier = Modifier.size(15.dp),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurface
                )
                Spacer(Modifier.width(5.dp))
                Text(
                    modifier = Modifier.padding(end = 2.dp),
                    text = select.toString() + " " + stringResource(TextKey.select),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontFamily = MaterialTheme.typography.titleMedium.fontFamily
                )
            }
        }
    }
}

@Composable
fun RowScope.HeaderColumnContent(
    columnConfig: TableColumn,
    checkbox: Boolean = false,
    textAlign: TextAlign = TextAlign.Center,
    isLast: Boolean = false,
    title: String? = null,
) {
    // Sized with tableColumnModifier, the same modifier the body cells use, so header and body
    // column widths match.
    Column(
        modifier = tableColumnModifier(columnConfig),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (checkbox) {
                // onClick becomes null when selection is disabled, and material3 renders a
                // TriStateCheckbox with a null onClick as non-interactive. The hand cursor is
                // added only while the checkbox can be clicked.
                val headerSelection = LocalTableHeaderSelection.current
                TriStateCheckbox(
                    state = headerSelection.state,
                    onClick = headerSelection.onClick.takeIf { headerSelection.enabled },
                    modifier = when {
                        headerSelection.enabled -> Modifier.pointerHoverIcon(PointerIcon.Hand)
                        else -> Modifier
                    },
                )
            } else {
                // title, when given, replaces the column's titleKey text. Long titles wrap to two
                // lines and then end in an ellipsis.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 5.dp),
                    text = (title ?: columnConfig.titleKey()),
                    style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 22.sp),
                    textAlign = textAlign,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        }
    }

    // Adds a gap after every column but the last, matching the body dividers.
    if (isLast.not()) {
        RowColumnSpace()
    }
}

@Composable
fun RowScope.HeaderGroupContent(
    title: String,
    columns: List<TableColumn>,
    textAlign: TextAlign = TextAlign.Center,
    isLast: Boolean = false
) {
    // The group spans the sum of its member column widths, so members of 100 and 80 give a 180.dp
    // header cell. Its title is kept to one line with an ellipsis.
    val totalWidth: Int = columns.sumOf { it.width }
    Column(
        modifier = Modifier.width(totalWidth.dp).fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            title,
            style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 22.sp),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 5.dp),
            textAlign = textAlign,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
    if (!isLast) {
        RowColumnSpace()
    }
}

@Composable
fun RowContent(
    isSelected: Boolean = false,
    isLight: Boolean = false,
    tableRowClickEnabled: Boolean = true,
    onClick: () -> Unit = {},
    content: @Composable RowScope.() -> Unit = {}
) {
    // Rows take their layout from LocalTableListViewType; content is placed only for TABLE and
    // TABLE_VERTICAL.
    val listViewType = LocalTableListViewType.current

    // isLight picks the lower surface containers, and selection steps one shade up within the
    // chosen pair.
    val containerColor = if (isLight) {
        if (isSelected) MaterialTheme.colorScheme.surfaceContainerLow else MaterialTheme.colorScheme.surfaceContainerLowest
    } else {
        if (isSelected) MaterialTheme.colorScheme.surfaceContainerHighest else MaterialTheme.colorScheme.surfaceContainer
    }

    // Rows are at least 60.dp tall, and animateContentSize animates height changes such as
    // vertical cards appearing or disappearing.
    val modifier =
        Modifier.fillMaxWidth().heightIn(60.dp).animateContentSize()

    // Table layouts only get a clickable row when row clicks are enabled.
    if (listOf(ListViewType.TABLE, ListViewType.TABLE_VERTICAL).contains(listViewType) && !tableRowClickEnabled) {
        // The non-clickable container, reached only in table layouts when tableRowClickEnabled is
        // false. In every other case, including LIST and GRID, the row goes through ClickBox with
        // onClick.
        MyBox(
            modifier = modifier,
            background = containerColor,
            roundedSize = 15.dp,
        ) {
            if (listViewType == ListViewType.TABLE_VERTICAL) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = content
                )

            } else if (listViewType == ListViewType.TABLE) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = content
                )
            }
        }
    } else {
        ClickBox(
            modifier = modifier,
            roundedSize = 15.dp,
            background = containerColor,
            onClick = onClick
        ) {
            if (listViewType == ListViewType.TABLE_VERTICAL) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = content
                )

            } else if (listViewType == ListViewType.TABLE) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = content
                )
            }
        }
    }
}

/**
 * image is the edge length in dp of the square thumbnail, so 40 gives a 40.dp image after toInt().
 * The request carries the headers and crossfades. The loading and error slots show their painters
 * only when given, and the image is clickable with a hand cursor only when onClick is set.
 */
@Composable
fun RowScope.RowColumnImageContent(
    url: String,
    headers: NetworkHeaders,
    image: Long,
    columnConfig: TableColumn,
    isLast: Boolean = false,
    error: Painter? = null,
    placeholder: Painter? = null,
    onClick: (() -> Unit)? = null
) = RowColumnContent(
    columnConfig = columnConfig,
    isLast = isLast
) {
    Box(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        SubcomposeAsyncImage(
            modifier = Modifier
                .size(image.toInt().dp)
                .clip(MaterialTheme.shapes.extraSmall)
                .then(
                    if (onClick != null) {
                        Modifier.pointerHoverIcon(PointerIcon.Hand).clickable(onClick = onClick)
                    } else {
                        Modifier
                    }
                ),
            model = ImageRequest.Builder(context = LocalPlatformContext.current)
                .data(url)
                .httpHeaders(headers)
                .crossfade(true)
                .build(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            loading = placeholder?.let { painter -> {
                Image(
                    painter = painter,
                    contentDescription = null,
                    contentScale = ContentScale.Crop
                )
            }},
            error = error?.let { painter -> {
                Image(
                    painter = painter,
                    contentDescription = null,
                    contentScale = ContentScale.Crop
                )
            }}
        )
    }
}

@Composable
fun RowScope.RowColumnTextContent(
    text: String?,
    textAlign: TextAlign = TextAlign.Center,
    color: Color = MaterialTheme.colorScheme.onSurface,
    columnConfig: TableColumn,
    isLast: Boolean = false
) {
    // In TABLE_VERTICAL a null or blank text removes the whole card; other layouts keep the empty
    // cell so columns stay aligned.
    val tableListViewType = LocalTableListViewType.current
    RowColumnContent(
        columnConfig = columnConfig,
        // In the vertical layout, empty cells are hidden.
        isVisible = if (tableListViewType == ListViewType.TABLE_VERTICAL) {
            !text.isNullOrBlank()
        } else {
            true
        },
        isLast = isLast
    ) {
        // Vertical cards and stretching columns align text to the start; otherwise the caller's
        // alignment applies, centre by default.
        val resolvedTextAlign = if (tableListViewType == ListViewType.TABLE_VERTICAL || columnConfig.increaseWidth) TextAlign.Start else textAlign
        // Vertical cards wrap their text, while table cells fill the column width so the alignment
        // has room to act; both get 5.dp of padding.
        val textModifier = (if (tableListViewType == ListViewType.TABLE_VERTICAL) {
            Modifier
        } else {
            Modifier
                .fillMaxWidth()
        }).then(Modifier.padding(5.dp))
        Text(
            text = text ?: "",
            modifier = textModifier,
            textAlign = resolvedTextAlign,
            color = color,
            softWrap = true
        )
    }
}

/**
 * The text cell under the names most list screens call it by: [content] (or [text]) in [column].
 */
@Composable
fun RowScope.RowColumnTextContent(
    content: String? = null,
    column: TableColumn,
    textAlign: TextAlign = TextAlign.Center,
    color: Color = MaterialTheme.colorScheme.onSurface,
    textColor: Color = color,
    isLast: Boolean = false,
    text: String? = content,
) = RowColumnTextContent(text = text, textAlign = textAlign, color = textColor, columnConfig = column, isLast = isLast)

/**
 * The link cell under the names most list screens call it by: [content] (or [text]) in [column].
 */
@Composable
fun RowScope.RowColumnLinkContent(
    content: String? = null,
    column: TableColumn,
    onClick: (() -> Unit)?,
    textAlign: TextAlign = TextAlign.Center,
    isLast: Boolean = false,
    text: String? = content,
) = RowColumnLinkContent(text = text, onClick = onClick, textAlign = textAlign, columnConfig = column, isLast = isLast)

@Composable
fun RowScope.RowColumnTreeContent(
    text: String,
    level: Int,
    hasChildren: Boolean,
    isExpanded: Boolean,
    onToggle: (() -> Unit)?,
    onClick: (() -> Unit)? = null,
    columnConfig: TableColumn,
    isLast: Boolean = false,
    contentColor: Color = MaterialTheme.colorScheme.onSurface
) {
    // Deeper levels get fainter and smaller. Level 0 is full opacity at 18.sp semibold, level 1 is
    // 0.9 and medium weight, level 2 is 0.78, and level 3 or more is 0.64 in bodyMedium. Negative
    // levels also fall into the else branches.
    val alpha = when (level) {
        0 -> 1f
        1 -> 0.9f
        2 -> 0.78f
        else -> 0.64f
    }
    val textStyle = when (level) {
        0 -> MaterialTheme.typography.titleLarge.copy(fontSize = 18.sp)
        1 -> MaterialTheme.typography.titleMedium
        2 -> MaterialTheme.typography.bodyLarge
        else -> MaterialTheme.typography.bodyMedium
    }
    val fontWeight = when (level) {
        0 -> FontWeight.SemiBold
        1 -> FontWeight.Medium
        else -> FontWeight.Normal
    }
    // Only clickable text gets the hand cursor, the rounded ripple clip and the inner padding;
    // otherwise the text sits bare.
    val linkModifier = if (onClick != null) {
        Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 4.dp)
    } else {
        Modifier
    }

    RowColumnContent(
        columnConfig = columnConfig,
        isLast = isLast
    ) {
        // Indentation grows by 12.dp per level on top of a 10.dp base, so level 2 starts at 34.dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = (10 + (level * 12)).dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Leaves get an 18.dp spacer where the arrow would be, so sibling texts line up. The
            // arrow stays clickable even when onToggle is null, and a click then does nothing.
            if (hasChildren) {
                Icon(
                    modifier = Modifier.size(18.dp).clickable { onToggle?.invoke() },
                    imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    tint = contentColor.copy(alpha = alpha)
                )
            } else {
                Spacer(modifier = Modifier.size(18.dp))
            }
            Text(
                modifier = linkModifier,
                text = text,
                style = textStyle,
                fontWeight = fontWeight,
                color = contentColor.copy(alpha = alpha),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * اگر [onClick] تعریف شود، متن قابل‌کلیک می‌شود.
 */
@Composable
fun RowScope.RowColumnLinkContent(
    text: String?,
    onClick: (() -> Unit)?,
    textAlign: TextAlign = TextAlign.Center,
    columnConfig: TableColumn,
    isLast: Boolean = false,
) {
    // Follows the same visibility and alignment rules as RowColumnTextContent: a blank value hides
    // the vertical card, and vertical or stretching columns align to the start.
    val listViewType = LocalTableListViewType.current
    val isVisible = !(
            listViewType == ListViewType.TABLE_VERTICAL &&
                    (text.isNullOrBlank())
            )
    val resolvedTextAlign = when {
        listViewType == ListViewType.TABLE_VERTICAL || columnConfig.increaseWidth -> TextAlign.Start
        else -> textAlign
    }
    val linkModifier = if (onClick != null) {
        Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 4.dp)
    } else {
        Modifier
    }
    // Clickable links use the primary color; without onClick, the text looks like plain cell text.
    val textColor = if (onClick != null) {
        androidx.compose.material3.MaterialTheme.colorScheme.primary
    } else {
        androidx.compose.material3.MaterialTheme.colorScheme.onSurface
    }
    // The link box's alignment inside the cell follows the text alignment: start for vertical and
    // stretching columns, end for End, and centre for everything else, Start and Justify included.
    val tableCellAlignment = when {
        listViewType == ListViewType.TABLE_VERTICAL -> Alignment.CenterStart
        columnConfig.increaseWidth -> Alignment.CenterStart
        resolvedTextAlign == TextAlign.End -> Alignment.CenterEnd
        else -> Alignment.Center
    }
    RowColumnContent(
        columnConfig = columnConfig,
        isVisible = isVisible,
        isLast = isLast,
    ) {
        // In vertical cards the text may wrap over several lines in bodyLarge; in table cells it
        // stays on one line in bodyMedium with an ellipsis. A null text draws nothing but keeps
        // the clickable box.
        if (listViewType == ListViewType.TABLE_VERTICAL) {
            Box(
                modifier = Modifier
                    .then(linkModifier)
            ) {
                text?.let {
                    Text(
                        text = it,
                        color = textColor,
                        style = androidx.compose.material3.MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Start,
                    )
                }
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxWidth(),
                contentAlignment = tableCellAlignment,
            ) {
                Box(
                    modifier = Modifier
                        .then(linkModifier),
                    contentAlignment = Alignment.Center,
                ) {
                    text?.let {
                        Text(
                            text = it,
                            color = textColor,
                            style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                            textAlign = resolvedTextAlign,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

// Table cell showing a round bank logo (or a generic bank icon) followed by the bank name.
@Composable
fun RowScope.RowColumnBankContent(
    name: String?,
    bankImage: BankName?,
    columnConfig: TableColumn,
    isLast: Boolean = false
) {
    val listViewType = LocalTableListViewType.current
    RowColumnContent(columnConfig = columnConfig, isLast = isLast) {
        Row(
            modifier = if (listViewType == ListViewType.TABLE_VERTICAL) {
                Modifier
            } else {
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp)
            },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Without a BankName, the cell uses a surfaceContainer circle and the generic duotone
            // bank icon; with one, getBankDetails supplies the background, image and tint.
            val bankDetails = if (bankImage != null) getBankDetails(bankImage) else null
            val backgroundColor =
                bankDetails?.backgroundColor ?: MaterialTheme
                    .colorScheme.surfaceContainer

            Box(
                modifier = Modifier
                    .size(35.dp)
                    .clip(CircleShape)
                    .background(backgroundColor),
                contentAlignment = Alignment.Center
            ) {
                bankDetails?.let {
                    Icon(
                        painter = it.image,
                        contentDescription = name,
                        modifier = Modifier.size(24.dp),
                        tint = it.color
                    )
                } ?: run {
                    Icon(
                        imageVector = PhosphorIcons.Duotone.Bank,
                        contentDescription = name,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }

            // weight(1f, fill = false) limits the name to the width left after the logo and lets
            // it end in an ellipsis, without forcing it to fill that width.
            Text(
                modifier = Modifier.weight(1f, fill = false),
                text = name ?: "",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * محتوای ستون وضعیت: متن با رنگ [color] روی پس‌زمینه‌ی [background].
 */
@Composable
fun RowScope.RowColumnStatusContent(
    text: String?,
    color: Color = androidx.compose.material3.MaterialTheme.colorScheme.onPrimaryContainer,
    background: Color = androidx.compose.material3.MaterialTheme.colorScheme.primaryContainer,
    columnConfig: TableColumn,
    isLast: Boolean = false,
) {
    // A blank status hides the vertical card; in the other layouts an empty chip still keeps the
    // cell.
    val listViewType = LocalTableListViewType.current
    val isVisible = !(
            listViewType == ListViewType.TABLE_VERTICAL &&
                    (text.isNullOrBlank())
            )
    RowColumnContent(
        columnConfig = columnConfig,
        isVisible = isVisible,
        isLast = isLast,
    ) {
        // Lifts the chip 2.dp and aligns it to the start of the cell.
        Box(
            modifier = Modifier
                .offset(y = (-2).dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The chip is at most 120.dp wide, so long labels are cut to one line with an
            // ellipsis.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(2.dp))
                    .background(background)
                    .widthIn(max = 120.dp)
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                text?.let {
                    Text(
                        text = it,
                        color = color,
                        style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Start,
                    )
                }
            }
        }
    }
}

/**
 * A null onCheckedChange gives a checkbox that shows its state but cannot be toggled, as material3
 * defines.
 */
@Composable
fun RowScope.RowColumnCheckBoxContent(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    columnConfig: TableColumn,
    isLast: Boolean = false,
) {
    RowColumnContent(
        columnConfig = columnConfig,
        isLast = isLast,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.CenterStart,
        ) {
            Checkbox(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = CheckboxDefaults.colors(
                    checkedColor = androidx.compose.material3.MaterialTheme.colorScheme.primary,
                ),
            )
        }
    }
}

/**
 * Renders one cell of a table row. The layout depends on the current table list view type:
 * in [ListViewType.TABLE_VERTICAL] the cell is a rounded card (hidden entirely when [isVisible] is false),
 * in [ListViewType.TABLE] a centered box followed by a divider unless it is the last column,
 * and otherwise a centered column.
 */
@Composable
fun RowScope.RowColumnContent(
	columnConfig: TableColumn, isVisible: Boolean = true, isLast: Boolean = false, content: @Composable () -> Unit = {}
) {
	val listViewType = LocalTableListViewType.current
	// In vertical mode a hidden cell emits nothing at all; TABLE and list cells ignore isVisible,
	// so their columns never collapse.
	if (listViewType == ListViewType.TABLE_VERTICAL && !isVisible) return
	if (listViewType == ListViewType.TABLE_VERTICAL) {
		Column(
			modifier = Modifier
				.clip(RoundedCornerShape(12.dp))
				.background(
					color = MaterialTheme.colorScheme.surfaceContainerHigh, shape = RoundedCornerShape(12.dp)
				)
				.padding(horizontal = 10.dp, vertical = 6.dp),
			verticalArrangement = Arrangement.Center,
			horizontalAlignment = Alignment.Start
		) {
			if (columnConfig.showTitleInVertical) {
				// Vertical mode shows the column title as a small label above the value.
				Text(
					text = columnConfig.titleKey(),
					color = MaterialTheme.colorScheme.onSurfaceVariant,
					fontSize = 12.sp,
					style = MaterialTheme.typography.bodySmall
				)
				Spacer(Modifier.height(4.dp))
			}
			content()
		}
	} else if (listViewType == ListViewType.TABLE) {
		// The cell box is sized by its column and followed by a divider, except in the last
		// column; the header's spacers mirror these dividers.
		Box(
			modifier = tableColumnModifier(columnConfig), contentAlignment = Alignment.Center
		) { content() }
		if (!isLast) {
			RowColumnDivider()
		}
	} else {
		// Other view types use a centred Column with the same column sizing and no divider.
		Column(
			modifier = tableColumnModifier(columnConfig),
			verticalArrangement = Arrangement.Center,
			horizontalAlignment = Alignment.CenterHorizontally
		) { content() }
	}
}

@Composable
fun RowScope.RowColumnIconContent(
    icon: ImageVector?,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    backgroundColor: Color = MaterialTheme.colorScheme.surfaceContainer,
    columnConfig: TableColumn,
    isLast: Boolean = false,
) {
    // A null icon leaves an empty cell that still takes the column's width.
    RowColumnContent(
        columnConfig = columnConfig,
        isLast = isLast,
    ) {
        icon?.let {
            TableColumnIconBadge(
                icon = it,
                contentColor = contentColor,
                backgroundColor = backgroundColor,
            )
        }
    }
}

@Composable
private fun TableColumnIconBadge(
    icon: ImageVector,
    contentColor: androidx.compose.ui.graphics.Color,
    backgroundColor: androidx.compose.ui.graphics.Color,
) {
    // A 28.dp circle with a 17.dp icon centred inside.
    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(CircleShape)
            .background(color = backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = contentColor,
        )
    }
}

/**
 * Looks the filter up by filter.toString() and converts its value according to the requested type
 * T; a missing filter or a type with no branch gives null. LocalDateTime results join the parsed
 * date with firstDayTime. Enum values go through valueOf, which throws IllegalArgumentException
 * for a name that matches no constant.
 */
inline fun <reified T> Map<String, FilterItem>.getFilterValue(filter: Filter): T? {
    val filterItem = this[filter.toString()]
    val value = when (T::class) {
        Long::class -> filterItem?.value?.toLongOrNull()
        Decimal::class -> filterItem?.value?.toDecimalOrNull()
        String::class -> filterItem?.value
        Boolean::class -> filterItem?.value?.toBoolean()
        LocalDateTime::class -> filterItem?.value?.toDate()?.let {
            LocalDateTime(it, firstDayTime)
        }

        LocalDate::class -> filterItem?.value?.toDate()

        ProductType::class -> filterItem?.value?.let { ProductType.valueOf(it) }
        InventoryType::class -> filterItem?.value?.let { InventoryType.valueOf(it) }
        ContactType::class -> filterItem?.value?.let { ContactType.valueOf(it) }
        ContactBalanceType::class -> filterItem?.value?.let { ContactBalanceType.valueOf(it) }
        SourceType::class -> filterItem?.value?.let { SourceType.valueOf(it) }
        GroupType::class -> filterItem?.value?.let { GroupType.valueOf(it) }
        InvoiceType::class -> filterItem?.value?.let { InvoiceType.valueOf(it) }
        InvoiceStatus::class -> filterItem?.value?.let { InvoiceStatus.valueOf(it) }
        CashFlowType::class -> filterItem?.value?.let { CashFlowType.valueOf(it) }
        CashFlowType::class -> filterItem?.value?.let { CashFlowType.valueOf(it) }
        DocumentStatus::class -> filterItem?.value?.let { DocumentStatus.valueOf(it) }
        ChequeStatus::class -> filterItem?.value?.let { ChequeStatus.valueOf(it) }

        else -> null
    }
    // The branch chosen by T::class produces a value of type T or null, so this unchecked cast
    // matches it.
    return value as T?
}

/**
 * Reads the second value of a filter. Only Long, Decimal, LocalDate and LocalDateTime are handled,
 * and anything else, String included, gives null. LocalDateTime results join the parsed date with
 * lastDayTime, so a range read through both helpers takes its two times from firstDayTime and
 * lastDayTime.
 */
inline fun <reified T> Map<String, FilterItem>.getFilterSecondValue(filter: Filter): T? {
    val filterItem = this[filter.toString()]
    val value = when (T::class) {
        Long::class -> filterItem?.secondValue?.toLongOrNull()
        Decimal::class -> filterItem?.secondValue?.toDecimalOrNull()
        LocalDate::class -> filterItem?.secondValue?.toDate()
        LocalDateTime::class -> filterItem?.secondValue?.toDate()?.let {
            LocalDateTime(it, lastDayTime)
        }

        else -> null
    }
    return value as T?
}

/**
 * Returns null when no filter is stored under filter.toString().
 */
fun Map<String, FilterItem>.getFilterType(filter: Filter): FilterType? {
    return this[filter.toString()]?.filterType
}

/**
 * Converts widths to whole percentages that sum to 100, returned widest first rather than in input
 * order. Integer division rounds down, so the initial sum can only fall short of 100. Example:
 * widths 100, 100 and 100 give 33 each, or 99 in total, and the remainder goes to the first
 * column, for 34, 33, 33.
 */
fun List<TableColumn>.normalizeWidths(): List<Pair<TableColumn, Int>> {
    if (isEmpty()) return emptyList()
    val totalWidth = sumOf { it.width }
    // All-zero widths would divide by zero, so in that case every column gets 0, in input order.
    if (totalWidth == 0) return map { it to 0 }
    val sorted = sortedByDescending { it.width }
    val normalizedWidths = sorted.map { col -> col to (col.width * 100 / totalWidth) }.toMutableList()
    var currentSum = normalizedWidths.sumOf { it.second }
    var difference = 100 - currentSum
    // Hand out the rounding remainder one point at a time, widest columns first
    while (difference != 0) {
        // Each column loses less than one point to rounding, so with positive widths the remainder
        // is smaller than the column count and one pass hands it all out.
        for (i in normalizedWidths.indices) {
            if (difference == 0) break
            normalizedWidths[i] = normalizedWidths[i].copy(second = normalizedWidths[i].second + 1)
            difference--
        }
    }
    return normalizedWidths
}

//endregion config *********************************************************
//region utility ***********************************************************
fun calculateColumnWidthSum(columns: List<TableColumn>): Dp {
    // An empty column list gives 0.dp.
    if (columns.isEmpty()) return 0.dp

    // Example: four columns of 50 make 200.dp; three gaps at half a dp add 1.5.dp, and the fixed
    // 2.dp brings the total to 203.5.dp.
    val rawSum = columns.sumOf { it.width }.dp

    val dividerRatio = 0.5f
    // One compensation per gap between columns; coerceAtLeast keeps the count at zero for a single
    // column.
    val dividerCompensation = ((columns.size - 1).coerceAtLeast(0) * dividerRatio).dp

    val paddingRatio = 2.dp

    return rawSum + dividerCompensation + paddingRatio
}

//endregion utility ********************************************************
//region config ************************************************************
@Composable
private fun RowScope.tableColumnModifier(columnConfig: TableColumn): Modifier {
    // increaseWidth columns stretch to take spare row space but are never narrower than their
    // width. While the table scrolls sideways, every column is fixed at its width, so the row is
    // exactly as wide as the columns add up to. fillMaxHeight lets dividers and backgrounds span
    // the full row height.
    val isHorizontalEnable = LocalHorizontalEnable.current
    val minWidth = columnConfig.width.dp
    val widthModifier =
        if (columnConfig.increaseWidth && !isHorizontalEnable) {
            Modifier
                .weight(1f)
                .defaultMinSize(minWidth = minWidth)
        } else {
            Modifier.width(minWidth)
        }
    return widthModifier.fillMaxHeight()
}

//endregion config *********************************************************

@Composable
private fun <T : Any> LazyGridItemScope.gridItem(
    list: LazyPagingItems<T>,
    snapshot: ItemSnapshotList<T>,
    gridContent: @Composable (T) -> Unit,
    index: Int,
) {
    // Placeholders draw nothing, leaving the grid cell empty.
    val item = list.tableItem(snapshot = snapshot, index = index) ?: return

    gridContent(item)
}

private fun <T : Any> LazyGridScope.populateLazyGrid(
    list: LazyPagingItems<T>,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((Int) -> Any)?,
    gridContent: @Composable (T) -> Unit,
) {
    // The prepend slot comes first, then the items, then the append slot; the restoration mapper
    // and the reorder offsets count on the prepend slot coming before the items.
    handlePrependState(list, columnWidthSum, retryString, list::retry)

    items(count = snapshot.size, key = resolvedKey) { index ->
        gridItem(
            list = list,
            snapshot = snapshot,
            gridContent = gridContent,
            index = index,
        )
    }

    handleAppendState(list, columnWidthSum, retryString) { list.retry() }
}

private fun setGroupedItemIndices(
    groupedItemIndices: MutableState<Map<Any, Int>>,
    map: Map<Any, Int>,
) {
    // Assigning a new map replaces the whole record of group positions at once.
    groupedItemIndices.value = map
}

private fun <T : Any> stickyItemContent(
    stickyContent: LazyListScope.(LazyPagingItems<T>) -> Unit,
    list: LazyPagingItems<T>,
    scope: LazyListScope,
) {
    val stickyScope = scope

    // Runs the caller's builder on the given LazyListScope, so it can emit items and sticky
    // headers of its own.
    stickyScope.stickyContent(list)
}

@Composable
private fun <T : Any> reorderableListItemContent(
    listContent: @Composable (ReorderableCollectionItemScope, T) -> Unit,
    item: T,
    scope: ReorderableCollectionItemScope,
    isDragging: Boolean,
) {
    // List rows use an 18.dp rounded shadow while dragged, where table rows use 15.dp.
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
    onMove: ((Int, Int) -> Unit)?,
    listReorderableState: ReorderableLazyListState,
    listContent: @Composable (ReorderableCollectionItemScope, T) -> Unit,
    index: Int,
) {
    val item = list.tableItem(snapshot = snapshot, index = index) ?: return
    // The reorderable key falls back to the plain position when no key function is given.
    val itemKey = resolvedKey?.invoke(index) ?: index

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
        // Without onMove the row still receives a ReorderableCollectionItemScope, the disabled
        // one, so listContent keeps a single signature.
        listContent(DisabledReorderableCollectionItemScope, item)
    }
}

private fun <T : Any> LazyListScope.populateLazyColumn(
    list: LazyPagingItems<T>,
    columnWidthSum: Dp,
    retryString: String,
    stickyContent: (LazyListScope.(LazyPagingItems<T>) -> Unit)?,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((Int) -> Any)?,
    groupedItemIndices: MutableState<Map<Any, Int>>,
    onMove: ((Int, Int) -> Unit)?,
    listReorderableState: ReorderableLazyListState,
    listContent: @Composable (ReorderableCollectionItemScope, T) -> Unit,
) {
    handlePrependState(list, columnWidthSum, retryString, list::retry)

    // With sticky content, the caller's builder emits all rows itself, and listContent and
    // reordering are not applied. recordPagingItemIndices passes the resulting key-to-index map to
    // groupedItemIndices for scroll restoration.
    if (stickyContent != null) {
        recordPagingItemIndices(
            onIndices = { setGroupedItemIndices(groupedItemIndices, it) },
            content = {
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

    handleAppendState(list, columnWidthSum, retryString) { list.retry() }
}

// Draws one row inside a reorderable item, with a drag shadow while it is dragged.
@Composable
private fun <T : Any> tableRowReorderable(
    tableRow: (@Composable ReorderableCollectionItemScope.(index: Int, item: T) -> Unit),
    index: Int,
    pagingPosition: PagingScrollPosition,
    item: T,
    scope: ReorderableCollectionItemScope,
    isDragging: Boolean,
) {
    // Rows receive index plus pagingPosition.displayIndexOffset rather than the raw snapshot
    // index.
    Box(
        modifier = Modifier.reorderDragShadow(
            isDragging = isDragging,
            shape = RoundedCornerShape(15.dp),
        ),
        contentAlignment = Alignment.TopStart,
    ) {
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
    tableRow: (@Composable ReorderableCollectionItemScope.(index: Int, item: T) -> Unit),
    pagingPosition: PagingScrollPosition,
    lazyItemScope: LazyItemScope,
) {
    // Skipped while the item is a placeholder; the key falls back to the position when no key
    // function is given.
    val item = list.tableItem(snapshot, index) ?: return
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
        // The same row call without a drag wrapper, using the disabled scope.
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
    tableRow: (@Composable ReorderableCollectionItemScope.(index: Int, item: T) -> Unit),
    pagingPosition: PagingScrollPosition,
    lazyColumn: LazyListScope,
) {
    // Used by TABLE_VERTICAL, which has no header row, so lazy indices shift only by a prepend
    // slot, as the list drag handler expects.
    lazyColumn.handlePrependState(list, columnWidthSum, retryString, list::retry)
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
    lazyColumn.handleAppendState(list, columnWidthSum, retryString) {
        list.retry()
    }
}

// Builds the table's lazy column content: sticky header, prepend state, paged rows and append state.
private fun <T : Any> LazyListScope.tableLazyColumn(
    list: LazyPagingItems<T>,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((index: Int) -> Any)?,
    tableSecondHeader: (@Composable RowScope.() -> Unit)?,
    tableHeaderRowHeight: Dp,
    tableHeader: @Composable RowScope.() -> Unit,
    onMove: ((fromIndex: Int, toIndex: Int) -> Unit)?,
    tableReorderableState: ReorderableLazyListState,
    tableRow: @Composable (ReorderableCollectionItemScope, index: Int, item: T) -> Unit,
    pagingPosition: PagingScrollPosition
) {
    // The header is emitted first, making it lazy index 0, which is why the table's drag and
    // restoration offsets add one. The optional second header sits above the main header row,
    // which has the fixed tableHeaderRowHeight.
    stickyHeader {
        Column {
            tableSecondHeader?.let { Row { it() } }
            Row(Modifier.height(tableHeaderRowHeight)) {
                tableHeader()
            }
        }
    }

    handlePrependState(list, columnWidthSum, retryString, onRetry = { list.retry() })

    // Placeholder slots return early and draw nothing.
    items(
        count = snapshot.size,
        key = resolvedKey
    ) { index ->
        val item = list.tableItem(snapshot, index) ?: return@items
        // Falls back to the index when no key is resolved.
        val itemKey = resolvedKey?.invoke(index) ?: index

        if (onMove != null) {
            ReorderableItem(tableReorderableState, key = itemKey) { isDragging ->
                Box(
                    Modifier.reorderDragShadow(
                        isDragging = isDragging,
                        shape = RoundedCornerShape(15.dp),
                    )
                ) {
                    // this@ReorderableItem passes the reorder scope, so tableRow can attach drag
                    // handles to its row.
                    tableRow(this@ReorderableItem, index + pagingPosition.displayIndexOffset, item)
                }
            }
        } else {
            tableRow(DisabledReorderableCollectionItemScope, index + pagingPosition.displayIndexOffset, item)
        }
    }

    handleAppendState(list, columnWidthSum, retryString, onRetry = { list.retry() })
}

// Content of the pull-to-refresh box: lays out the paged items according to the list view type,
// or shows the empty state when there are no items.
@Composable
private fun <T : Any> BoxScope.tablePullToRefreshContent(
    listViewType: ListViewType,
    horizontalEnable: Boolean,
    width: Dp,
    list: LazyPagingItems<T>,
    showEmptyState: Boolean,
    resolvedEmptyTitle: String,
    emptyDescription: String?,
    padding: Dp,
    gridCellCount: Int,
    lazyGridState: LazyGridState,
    gridContent: @Composable (T) -> Unit,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((Int) -> Any)?,
    offset: Dp,
    lazyListState: LazyListState,
    listStickyContent: (LazyListScope.(LazyPagingItems<T>) -> Unit)?,
    listContent: @Composable ReorderableCollectionItemScope.(T) -> Unit,
    onMove: ((Int, Int) -> Unit)?,
    listReorderableState: ReorderableLazyListState,
    groupedItemIndices: MutableState<Map<Any, Int>>,
    tableRow: @Composable ReorderableCollectionItemScope.(Int, T) -> Unit,
    pagingPosition: PagingScrollPosition,
    horizontalScrollState: ScrollState,
    lazyTableState: LazyListState,
    tableFooter: (@Composable RowScope.() -> Unit)?,
    tableHeader: @Composable RowScope.() -> Unit,
    tableSecondHeader: (@Composable RowScope.() -> Unit)?,
    tableHeaderRowHeight: Dp,
    tableReorderableState: ReorderableLazyListState,
) {

    // Layouts are built only while items exist; with none, only the empty view below can show.
    if (list.itemCount > 0) {
        when (listViewType) {


            ListViewType.TABLE -> {
                Box(modifier = Modifier, Alignment.TopStart) {
                    // When scrolling sideways, the column gets a wheel handler and
                    // horizontalScroll. A wheel step with a scrollDelta.y of 1 moves the table
                    // 64.dp sideways, which is 128 px at density 2, and each such change is then
                    // consumed.
                    Column(
                        modifier = if (horizontalEnable)
                            Modifier
                                .fillMaxSize()
                                // A wheel turn that the rows don't scroll scrolls the table sideways.
                                .onPointerEvent(PointerEventType.Scroll) { event ->
                                    event.changes.filterNot { it.isConsumed }.forEach { horizontalScrollState.dispatchRawDelta(it.scrollDelta.y * 64.dp.toPx()); it.consume() }
                                }
                                .horizontalScroll(state = horizontalScrollState)
                        else
                            Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // With a footer, the list takes the remaining height through weight(1f),
                        // so the 48.dp footer stays below it; without one, the list fills the
                        // column.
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
                            tableLazyColumn(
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
                            )
                        }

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
                                tableFooter.invoke(this)
                            }
                        }
                    }
                    // The vertical scrollbar is moved left by the offset derived from padding.
                    MyLazyColumnScrollbar(
                        lazyTableState,
                        null,
                        modifier = Modifier
                            .offset(x = -offset, y = 0.dp)
                    )

                    // The horizontal scrollbar appears whenever the table scrolls sideways.
                    if (horizontalEnable) {
                        MyHorizontalScrollbar(
                            horizontalScrollState,
                            null
                        )
                    }
                }
            }

            ListViewType.GRID -> {
                Box(modifier = Modifier, Alignment.TopStart) {
                    // GridCells.Fixed requires a positive gridCellCount; cells are spaced 15.dp
                    // apart in both directions.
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
                        populateLazyGrid(
                            list,
                            columnWidthSum,
                            retryString,
                            snapshot,
                            resolvedKey,
                            gridContent,
                        )
                    }

                    MyLazyGridScrollbar(
                        lazyGridState,
                        modifier = Modifier.offset(x = -offset, y = 0.dp)
                    )
                }
            }

            ListViewType.LIST -> {
                Box(modifier = Modifier, Alignment.TopStart) {
                    // LIST rows are spaced 15.dp apart, compared with 8.dp between TABLE rows.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = lazyListState,
                        contentPadding = PaddingValues(
                            horizontal = padding,
                            vertical = 10.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(15.dp),
                    ) {
                        populateLazyColumn(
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
                        )
                    }

                    MyLazyColumnScrollbar(
                        lazyListState,
                        null,
                        modifier = Modifier
                            .offset(x = -offset, y = 0.dp)
                    )
                }
            }

            ListViewType.TABLE_VERTICAL -> {
                Box(modifier = Modifier, Alignment.TopStart) {
                    // TABLE_VERTICAL shares lazyListState and listReorderableState with LIST, so
                    // switching between these two layouts keeps the scroll position.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = lazyListState,
                        contentPadding = PaddingValues(
                            horizontal = padding,
                            vertical = 10.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(15.dp),
                    ) {
                        tableLazyColumnContent(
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
                        null,
                        modifier = Modifier
                            .offset(x = -offset, y = 0.dp)
                    )
                }
            }
        }
    }

    // Decided by the item count alone, independent of the load state.
    if (showEmptyState && list.itemCount == 0) {
        EmptyView(
            title = resolvedEmptyTitle,
            description = emptyDescription.orEmpty()
        )
    }
}

// Renders nothing while the item at this index is not loaded yet.
@Composable
private fun <T : Any> LazyItemScope.stickyGroupedPagingItemsLambda2(
    pagingItems: LazyPagingItems<T>,
    snapshot: ItemSnapshotList<T>,
    index: Int,
    itemContent: @Composable (index: Int, item: T) -> Unit
) {
    // Reading through tableItem also touches the paging items when the slot is composed.
    val item = pagingItems.tableItem(snapshot, index) ?: return
    itemContent(index, item)
}

// Without an image id a plain object is used as the model, so only the placeholder/error painters show.
@Composable
private fun rowColumnImageContentLambda0(
    image: Long,
    onClick: (() -> Unit)?,
    url: String,
    headers: NetworkHeaders,
    placeholder: Painter,
    error: Painter
) {
    // A 55.dp square with 15.dp rounded corners and a 2.dp outline; the click and the hand cursor
    // apply only for a positive image id with an onClick.
    Box(
        modifier = Modifier
            .padding(5.dp),
    ) {
        AsyncImage(
            contentDescription = null,
            modifier = Modifier
                .size(55.dp)
                .clip(RoundedCornerShape(15.dp))
                .then(
                    if (image > 0 && onClick != null) {
                        Modifier.clickable(onClick = onClick).pointerHoverIcon(PointerIcon.Hand)
                    } else {
                        Modifier
                    }
                )
                .border(2.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(15.dp)),
            model = if (image > 0) ImageRequest.Builder(LocalPlatformContext.current)
                .data(url)
                .httpHeaders(headers)
                .crossfade(true)
                .build() else Any(),
            placeholder = placeholder,
            error = error,
        )
    }
}

@Composable
private fun rowColumnTextContentLambda0(
    text: String?,
    textModifier: Modifier,
    color: Color,
    resolvedTextAlign: TextAlign
) {
    // Fixed 14.sp text; null shows as empty, and overflow ends in an ellipsis.
    Text(
        modifier = textModifier,
        text = text.orEmpty(),
        color = color,
        fontSize = 14.sp,
        textAlign = resolvedTextAlign,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun rowColumnTreeContentLambda0_0_1(
    contentColor: Color,
    alpha: Float,
    caret: ImageVector
) {
    // A 12.dp caret tinted with the same level alpha as the tree text.
    Icon(
        modifier = Modifier.size(12.dp),
        imageVector = caret,
        contentDescription = null,
        tint = contentColor.copy(alpha = alpha),
    )
}

// Link text of a table cell: boxed with the given alignment in TABLE view, padded directly otherwise.
@Composable
private fun rowColumnLinkContentText(
    listViewType: ListViewType,
    alignment: Alignment,
    linkModifier: Modifier,
    text: String?,
    color: Color,
    textAlign: TextAlign
) {
    // In both branches the 5.dp padding sits outside linkModifier, so the click area covers only
    // the text and the link's own padding.
    if (listViewType == ListViewType.TABLE)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp),
            contentAlignment = alignment
        ) {
            Text(
                text = text ?: "",
                modifier = linkModifier,
                color = color,
                fontSize = 14.sp,
                textAlign = textAlign,
                overflow = TextOverflow.Ellipsis
            )
        } else Text(
        text = text ?: "",
        modifier = Modifier.then(
            if (listViewType == ListViewType.TABLE_VERTICAL)
                Modifier.padding(5.dp)
            else
                Modifier
                    .fillMaxWidth()
                    .padding(5.dp)
        ).then(linkModifier),
        color = color,
        fontSize = 14.sp,
        textAlign = textAlign,
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
private fun rowColumnContentLambda0(
    rowScope: RowScope,
    columnConfig: TableColumn,
    isVisible: Boolean,
    isLast: Boolean,
    content: @Composable () -> Unit,
) {
    // Forwards to RowColumnContent with an explicit RowScope receiver.
    rowScope.RowColumnContent(columnConfig, isVisible, isLast, content)
}

@Composable
private fun rowColumnContentLambda2(
    rowScope: RowScope,
    columnConfig: TableColumn,
    isVisible: Boolean,
    isLast: Boolean,
    content: @Composable () -> Unit,
) {
    // The same forwarding as rowColumnContentLambda0.
    rowScope.RowColumnContent(columnConfig, isVisible, isLast, content)
}

@Composable
private fun rowColumnContentLambda5(
    rowScope: RowScope,
    columnConfig: TableColumn,
    isVisible: Boolean,
    isLast: Boolean,
    content: @Composable () -> Unit,
) {
    // The same forwarding as rowColumnContentLambda0.
    rowScope.RowColumnContent(columnConfig, isVisible, isLast, content)
}

// The hand cursor is only shown when the checkbox can be toggled.
@Composable
private fun rowColumnCheckBoxContentLambda0(onCheckedChange: ((Boolean) -> Unit)?, checked: Boolean) {
    // The arguments are positional: checked, onCheckedChange, then the modifier.
    Checkbox(checked, onCheckedChange, if (onCheckedChange != null) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
}

@Composable
private fun rowColumnCheckBoxContentLambda1(
    rowScope: RowScope,
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    columnConfig: TableColumn,
    isLast: Boolean,
) {
    // Forwards to RowColumnCheckBoxContent on the given scope.
    rowScope.RowColumnCheckBoxContent(checked, onCheckedChange, columnConfig, isLast)
}

@Composable
private fun rowColumnIconContentLambda0(icon: ImageVector?, contentColor: Color, backgroundColor: Color) {
    // A null icon draws nothing.
    if (icon == null) return
    TableColumnIconBadge(icon, contentColor, backgroundColor)
}

@Composable
private fun rowColumnIconContentLambda1(
    rowScope: RowScope,
    icon: ImageVector?,
    contentColor: Color,
    backgroundColor: Color,
    columnConfig: TableColumn,
    isLast: Boolean,
) {
    // Forwards to RowColumnIconContent on the given scope.
    rowScope.RowColumnIconContent(icon, contentColor, backgroundColor, columnConfig, isLast)
}

@Composable
private fun tableColumnIconBadgeLambda1(icon: ImageVector, contentColor: Color, backgroundColor: Color) {
    // Draws the badge unchanged.
    TableColumnIconBadge(icon, contentColor, backgroundColor)
}

@Composable
private fun rowContentRowBodyLambda1(content: @Composable (FlowRowScope) -> Unit, flowRowScope: FlowRowScope) {
    // Runs the content with the given FlowRowScope.
    content(flowRowScope)
}

@Composable
private fun <T : Any> BoxWithConstraintsScope.tableRootContent(
    listViewType: ListViewType,
    showLoadingState: Boolean,
    headerSelection: TableHeaderSelection,
    list: LazyPagingItems<T>,
    isPullRefreshing: MutableState<Boolean>,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    pullToRefresh: Boolean,
    showEmptyState: Boolean,
    resolvedEmptyTitle: String,
    emptyDescription: String?,
    padding: Dp,
    gridCellCount: Int,
    lazyGridState: LazyGridState,
    gridContent: @Composable (T) -> Unit,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((Int) -> Any)?,
    offset: Dp,
    lazyListState: LazyListState,
    listStickyContent: (LazyListScope.(LazyPagingItems<T>) -> Unit)?,
    listContent: @Composable ReorderableCollectionItemScope.(T) -> Unit,
    onMove: ((Int, Int) -> Unit)?,
    listReorderableState: ReorderableLazyListState,
    groupedItemIndices: MutableState<Map<Any, Int>>,
    tableRow: @Composable ReorderableCollectionItemScope.(Int, T) -> Unit,
    pagingPosition: PagingScrollPosition,
    horizontalScrollState: ScrollState,
    lazyTableState: LazyListState,
    tableFooter: (@Composable RowScope.() -> Unit)?,
    tableHeader: @Composable RowScope.() -> Unit,
    tableSecondHeader: (@Composable RowScope.() -> Unit)?,
    tableHeaderRowHeight: Dp,
    tableReorderableState: ReorderableLazyListState,
) {
    // Example: columns totalling 333.dp with 15.dp padding need 363.dp, so a 400.dp box shows the
    // table at full width and a 360.dp box scrolls sideways. An exactly equal width also scrolls,
    // because the test uses <=. Only TABLE can scroll sideways.
    val width = maxWidth
    // Scroll horizontally when the table columns don't fit into the available width.
    val horizontalEnable = listViewType == ListViewType.TABLE && width <= columnWidthSum + (padding * 2)
    // Everything below, including caller-supplied rows and headers, reads these three locals.
    CompositionLocalProvider(
        LocalHorizontalEnable provides horizontalEnable,
        LocalTableListViewType provides listViewType,
        LocalTableHeaderSelection provides headerSelection
    ) {
        tableBodyContent(
            listViewType, showLoadingState, horizontalEnable, width,
            list, isPullRefreshing, onRetry, onRefresh, pullToRefresh, showEmptyState, resolvedEmptyTitle, emptyDescription, padding, gridCellCount, lazyGridState, gridContent, columnWidthSum, retryString, snapshot, resolvedKey, offset, lazyListState, listStickyContent, listContent, onMove, listReorderableState, groupedItemIndices, tableRow, pagingPosition, horizontalScrollState, lazyTableState, tableFooter, tableHeader, tableSecondHeader, tableHeaderRowHeight, tableReorderableState
        )
    }
}

@Composable
private fun <T : Any> tableBodyContent(
    listViewType: ListViewType,
    showLoadingState: Boolean,
    horizontalEnable: Boolean,
    width: Dp,
    list: LazyPagingItems<T>,
    isPullRefreshing: MutableState<Boolean>,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    pullToRefresh: Boolean,
    showEmptyState: Boolean,
    resolvedEmptyTitle: String,
    emptyDescription: String?,
    padding: Dp,
    gridCellCount: Int,
    lazyGridState: LazyGridState,
    gridContent: @Composable (T) -> Unit,
    columnWidthSum: Dp,
    retryString: String,
    snapshot: ItemSnapshotList<T>,
    resolvedKey: ((Int) -> Any)?,
    offset: Dp,
    lazyListState: LazyListState,
    listStickyContent: (LazyListScope.(LazyPagingItems<T>) -> Unit)?,
    listContent: @Composable ReorderableCollectionItemScope.(T) -> Unit,
    onMove: ((Int, Int) -> Unit)?,
    listReorderableState: ReorderableLazyListState,
    groupedItemIndices: MutableState<Map<Any, Int>>,
    tableRow: @Composable ReorderableCollectionItemScope.(Int, T) -> Unit,
    pagingPosition: PagingScrollPosition,
    horizontalScrollState: ScrollState,
    lazyTableState: LazyListState,
    tableFooter: (@Composable RowScope.() -> Unit)?,
    tableHeader: @Composable RowScope.() -> Unit,
    tableSecondHeader: (@Composable RowScope.() -> Unit)?,
    tableHeaderRowHeight: Dp,
    tableReorderableState: ReorderableLazyListState,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The full-screen loader appears only for a first load with nothing shown and not during a
        // pull refresh, so an ongoing pull keeps its own refresh indicator instead.
        if (showLoadingState && list.loadState.refresh is LoadState.Loading && list.itemCount == 0 && !isPullRefreshing.value) LoadingView()

        // The error view appears only when a refresh fails with nothing loaded; a failure while
        // items exist keeps the list. Its retry lambda is remembered per onRetry.
        if (list.loadState.refresh is LoadState.Error && list.itemCount == 0) {
            val error = list.loadState.refresh.getError()
            val status = error.status
            ErrorConnectionView(status, remember(onRetry) { { onRetry() } })
        }
        // The order is: flag the pull as refreshing, call
        // PagingScrollRefreshCoordinator.captureBeforeRefresh, then call onRefresh. Whatever that
        // coordinator records is therefore taken while the old items are still shown.
        val onRefreshCallback = remember(isPullRefreshing, onRefresh) {
            {
                isPullRefreshing.value = true
                PagingScrollRefreshCoordinator.captureBeforeRefresh()
                onRefresh()
            }
        }

        // Setting pullToRefresh to false disables the gesture, but the content is still laid out
        // inside the box.
        PlatformPullToRefreshBox(
            modifier = Modifier.fillMaxSize(),
            isRefreshing = isPullRefreshing.value,
            onRefresh = onRefreshCallback,
            enabled = pullToRefresh,
            content = {
                tablePullToRefreshContent(
                    listViewType, horizontalEnable, width,
                    list, showEmptyState, resolvedEmptyTitle, emptyDescription, padding, gridCellCount, lazyGridState, gridContent, columnWidthSum, retryString, snapshot, resolvedKey, offset, lazyListState, listStickyContent, listContent, onMove, listReorderableState, groupedItemIndices, tableRow, pagingPosition, horizontalScrollState, lazyTableState, tableFooter, tableHeader, tableSecondHeader, tableHeaderRowHeight, tableReorderableState
                )
            }
        )
    }
}

/** Sticky header content for one group of paged items. */
@Composable
private fun LazyItemScope.stickyGroupHeaderContent(
    headerContent: @Composable (Any?) -> Unit,
    currentGroup: Any?,
    index: Int
) {
    // Passes the group straight to headerContent.
    headerContent(currentGroup)
}
