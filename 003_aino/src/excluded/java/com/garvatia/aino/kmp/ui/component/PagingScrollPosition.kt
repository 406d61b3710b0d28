/*
 * Keeps a paged lazy list or grid on the same item across refreshes and recreation by saving
 * anchors of the visible items, each with its key, pixel offset and display index, and later
 * scrolling back to the first anchor whose key is still loaded. PreservePagingScrollPosition
 * builds a map from key to paging index and registers a capture callback with
 * PagingScrollRefreshCoordinator. It then runs a snapshotFlow loop that either captures the
 * viewport or restores the anchor. PagingScrollPosition is the saved state they share, and
 * recordPagingItemIndices supplies the lazy index of each keyed entry.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems

/**
 * Only displayIndexOffset is snapshot state; anchors is a plain var, so writing it alone is not
 * seen by snapshot readers.
 */
class PagingScrollPosition {
    /**
     * Kept in viewport order; restoring uses the first anchor whose key is still in the
     * key-to-index map.
     */
    var anchors: List<PagingVisibleAnchor> = emptyList()

    /**
     * Display index minus paging index. For example, an anchor with display index 120 found at
     * paging index 20 gives 100, so later captures record pagingIndex + 100.
     */
    var displayIndexOffset by mutableIntStateOf(0)

    companion object {
        // Saved as [displayIndexOffset, key0, offset0, displayIndex0, key1, ...].
        val Saver: Saver<PagingScrollPosition, Any> = listSaver(
            save = { position ->
                listOf(position.displayIndexOffset) + position.anchors.flatMap {
                    // Each anchor adds exactly three entries, and restoring depends on this
                    // stride; every key must be storable by the saveable registry.
                    listOf(it.key, it.offset, it.displayIndex)
                }
            },
            restore = { values ->
                PagingScrollPosition().also { position ->
                    position.displayIndexOffset = values[0] as Int
                    // Drops the leading offset and regroups the rest in threes; save always writes
                    // whole triples.
                    position.anchors = values.drop(1).chunked(3).map {
                        PagingVisibleAnchor(it[0], it[1] as Int, it[2] as Int)
                    }
                }
            },
        )
    }
}

/**
 * Outlives configuration changes and saved-state restoration through the Saver above.
 */
@Composable
fun rememberPagingScrollPosition(): PagingScrollPosition = rememberSaveable(saver = PagingScrollPosition.Saver) {
    PagingScrollPosition()
}

/**
 * Variant for a LazyListState whose paging items start at lazy index 0, or at 1 while a prepend
 * Loading or Error row is shown. For example, paging index 5 maps to lazy index 6 during a prepend
 * load.
 */
@Composable
fun <T : Any> PreservePagingListPosition(
    list: LazyPagingItems<T>,
    key: (index: Int) -> Any,
    state: LazyListState,
    hasPrependRow: Boolean = true,
) {
    val position = rememberPagingScrollPosition()
    PreservePagingScrollPosition(
        list = list,
        key = key,
        position = position,
        listState = state,
        // The prepend row shifts every paging item by one while it is shown.
        itemIndex = { pagingIndex, _ ->
            pagingIndex +
                if (
                    hasPrependRow &&
                    (
                        list.loadState.prepend is LoadState.Loading ||
                            list.loadState.prepend is LoadState.Error
                        )
                ) {
                    1
                } else {
                    0
                }
        },
    )
}

@Composable
fun <T : Any> PreservePagingScrollPosition(
    list: LazyPagingItems<T>,
    key: ((index: Int) -> Any)?,
    position: PagingScrollPosition,
    listState: LazyListState,
    gridState: LazyGridState? = null,
    presentedKeys: List<Any>? = null,
    itemIndex: (pagingIndex: Int, key: Any) -> Int?,
) {
    // With neither a key function nor explicit keys, items cannot be identified, so nothing is
    // tracked.
    if (key == null && presentedKeys == null) return
    val snapshot = list.itemSnapshotList
    // Pairs the snapshot with a lookup from item key to paging index.
    val presentation = remember(snapshot, presentedKeys) {
        snapshot to
            (
                presentedKeys?.withIndex()?.associate { it.value to it.index }
                    ?: snapshot.indices.associate { index -> checkNotNull(key)(index) to index }
                )
    }
    // rememberUpdatedState lets the long-running effect read the latest presentation and index
    // mapping without restarting.
    val currentPresentation = rememberUpdatedState(presentation)
    val currentItemIndex = rememberUpdatedState(itemIndex)
    // Holds the capture lambda that the LaunchedEffect installs; it starts as a no-op, so a
    // coordinator call before the effect runs does nothing.
    val captureVisiblePosition = remember { mutableStateOf({}) }
    // Lets a refresh trigger capture the viewport first; on dispose it captures once more before
    // unregistering, so the latest anchors survive leaving the screen.
    DisposableEffect(list, listState, gridState) {
        val unregister = PagingScrollRefreshCoordinator.register {
            captureVisiblePosition.value()
        }
        onDispose {
            captureVisiblePosition.value()
            unregister()
        }
    }
    // These locals live for one run of the effect; a restart resets them, and restoring starts
    // true when saved anchors exist.
    LaunchedEffect(list, listState, gridState, position) {
        var presentedItems = currentPresentation.value.first
        var pagingIndexByKey = currentPresentation.value.second
        var restoring = position.anchors.isNotEmpty()
        var refreshing = false
        // The last (lazy index, scroll offset) pair requested, so the same scroll is not re-issued
        // on every emission.
        var lastScrollRequest: Pair<Int, Int>? = null
        captureVisiblePosition.value = {
            if (!restoring && list.loadState.refresh !is LoadState.Loading && list.itemSnapshotList === presentedItems) {
                captureViewport(position, pagingIndexByKey, currentItemIndex, currentViewport(gridState, listState))
            }
            // Touch the anchored item so paging keeps its page loaded.
            if (presentedKeys == null && list.itemSnapshotList === presentedItems) {
                position.anchors.firstOrNull()?.key?.let(pagingIndexByKey::get)?.let(list::get)
            }
        }
        // Emits whenever the presentation, load state or visible layout changes. Each value is
        // handled in order: adopt new data, note a refresh, yield to user scrolling, wait out the
        // refresh, handle an empty list, restore, and otherwise capture.
        snapshotFlow {
            Triple(currentPresentation.value, list.loadState, currentViewport(gridState, listState))
        }
            .collect { (presentation, loadState, viewport) ->
                val (items, indexByKey) = presentation
                // New data re-arms restoring and clears the scroll memo, so the restore scroll is
                // requested again.
                val changed = items !== presentedItems || indexByKey != pagingIndexByKey
                if (changed) {
                    presentedItems = items
                    pagingIndexByKey = indexByKey
                    restoring = position.anchors.isNotEmpty()
                    lastScrollRequest = null
                }
                // Re-arms restoring so the saved anchor is sought once the refresh settles.
                if (loadState.refresh is LoadState.Loading) {
                    refreshing = true
                    restoring = position.anchors.isNotEmpty()
                }
                // User scrolling wins: restoring stops, and the viewport is captured on each
                // emission during the gesture.
                if (viewport.scrolling) {
                    restoring = false
                    lastScrollRequest = null
                    captureViewport(position, pagingIndexByKey, currentItemIndex, viewport)
                    return@collect
                }
                if (loadState.refresh is LoadState.Loading) return@collect
                // The first settled emission after a refresh clears the memo, so the restore
                // scroll is issued afresh.
                if (refreshing) {
                    refreshing = false
                    lastScrollRequest = null
                }
                // An empty list with refresh NotLoading means there is no data, so the position
                // resets to the top; while loading or on error it waits.
                if (items.isEmpty()) {
                    if (loadState.refresh is LoadState.NotLoading) {
                        position.anchors = emptyList()
                        position.displayIndexOffset = 0
                        restoring = false
                        requestScroll(gridState, listState, 0, 0)
                    }
                    return@collect
                }
                if (restoring) {
                    // If no saved key is loaded yet, it waits while append or prepend is loading;
                    // otherwise the anchored items are gone and the position resets to the top.
                    val anchor = position.anchors.firstOrNull { pagingIndexByKey.containsKey(it.key) } ?: run {
                        val cursorLoading = loadState.append is LoadState.Loading || loadState.prepend is LoadState.Loading
                        if (cursorLoading) return@collect
                        position.anchors = emptyList()
                        position.displayIndexOffset = 0
                        restoring = false
                        requestScroll(gridState, listState, 0, 0)
                        return@collect
                    }
                    val pagingIndex = pagingIndexByKey.getValue(anchor.key)
                    // A null lazy index means the item is not placed yet, so this emission is
                    // skipped.
                    val itemIndex = currentItemIndex.value(pagingIndex, anchor.key) ?: return@collect
                    // Rebases the offset so display indices stay stable when items shift. For
                    // example, display index 50 now at paging index 53 gives -3.
                    position.displayIndexOffset = anchor.displayIndex - pagingIndex
                    val exactVisible = viewport.items.find { it.key == anchor.key && it.index == itemIndex }
                    val matches = exactVisible != null && exactVisible.offset == anchor.offset
                    if (!matches) {
                        // An item offset of -30 means 30 px past the viewport start, which becomes
                        // scroll offset 30.
                        val requestKey = itemIndex to -anchor.offset
                        // Scrolls only for a new target or new data, so a layout that cannot reach
                        // the offset, such as near the end, is not re-requested every frame.
                        if (lastScrollRequest != requestKey || changed) {
                            lastScrollRequest = requestKey
                            requestScroll(gridState, listState, itemIndex, -anchor.offset)
                        }
                        // Gives up exact restoring when the item is on screen at another offset
                        // and no pages can still arrive, so capture resumes instead of waiting
                        // forever.
                        if (
                            lastScrollRequest == requestKey &&
                            exactVisible != null &&
                            loadState.append !is LoadState.Loading &&
                            loadState.prepend !is LoadState.Loading &&
                            (loadState.append is LoadState.Error || loadState.append.endOfPaginationReached)
                        ) {
                            restoring = false
                        }
                        return@collect
                    }
                    // An exact match ends restoring, and control falls through to capture.
                    restoring = false
                    lastScrollRequest = null
                }
                captureViewport(position, pagingIndexByKey, currentItemIndex, viewport)
            }
    }
}

/**
 * Reports, after content has declared everything, the lazy index of each keyed entry in
 * declaration order. Unkeyed items and sticky headers advance the counter without being recorded.
 */
fun LazyListScope.recordPagingItemIndices(
    onIndices: (Map<Any, Int>) -> Unit,
    content: LazyListScope.() -> Unit,
) {
    val source = this
    val indices = linkedMapOf<Any, Int>()
    var nextIndex = 0
    // Forwards to the real scope while recording the lazy index of each keyed item.
    val recordingScope = object : LazyListScope by source {
        override fun item(key: Any?, contentType: Any?, content: @Composable LazyItemScope.() -> Unit) {
            key?.let { indices[it] = nextIndex }
            nextIndex += 1
            source.item(key, contentType, content)
        }

        override fun items(
            count: Int,
            key: ((Int) -> Any)?,
            contentType: (Int) -> Any?,
            itemContent: @Composable LazyItemScope.(Int) -> Unit,
        ) {
            key?.let {
                // The key function runs here for each offset and again inside source.items.
                repeat(count) { offset -> indices[it(offset)] = nextIndex + offset }
            }
            nextIndex += count
            source.items(count, key, contentType, itemContent)
        }

        override fun stickyHeader(
            key: Any?,
            contentType: Any?,
            content: @Composable LazyItemScope.(Int) -> Unit,
        ) {
            // The header takes a slot, but its key is not recorded.
            nextIndex += 1
            source.stickyHeader(key, contentType, content)
        }
    }
    recordingScope.content()
    onIndices(indices)
}

/**
 * Skips visible items absent from the map, such as headers or a prepend row, and those whose
 * mapped lazy index differs from the layout index. Earlier anchors stay when nothing qualifies,
 * for example when only a loading row is visible.
 */
private fun captureViewport(
    position: PagingScrollPosition,
    pagingIndexByKey: Map<Any, Int>,
    currentItemIndex: State<(Int, Any) -> Int?>,
    viewport: PagingViewport,
) {
    val captured = viewport.items.mapNotNull { item ->
        val pagingIndex = pagingIndexByKey[item.key] ?: return@mapNotNull null
        if (currentItemIndex.value(pagingIndex, item.key) != item.index) return@mapNotNull null
        PagingVisibleAnchor(
            key = item.key,
            offset = item.offset,
            displayIndex = pagingIndex + position.displayIndexOffset,
        )
    }
    if (captured.isNotEmpty()) {
        position.anchors = captured
    }
}

/**
 * Grid offsets use offset.y, so only vertical grids are measured correctly.
 */
private fun currentViewport(gridState: LazyGridState?, listState: LazyListState): PagingViewport =
    gridState?.let {
        PagingViewport(
            items = it.layoutInfo.visibleItemsInfo.map { item ->
                VisiblePagingItem(
                    key = item.key,
                    index = item.index,
                    offset = item.offset.y,
                )
            },
            scrolling = it.isScrollInProgress,
        )
    } ?: PagingViewport(
        items = listState.layoutInfo.visibleItemsInfo.map { item ->
            VisiblePagingItem(
                key = item.key,
                index = item.index,
                offset = item.offset,
            )
        },
        scrolling = listState.isScrollInProgress,
    )

private fun requestScroll(
    gridState: LazyGridState?,
    listState: LazyListState,
    index: Int,
    offset: Int,
) {
    // The grid state takes precedence whenever it is present, matching currentViewport.
    if (gridState != null) {
        gridState.requestScrollToItem(index, offset)
    } else {
        listState.requestScrollToItem(index, offset)
    }
}
