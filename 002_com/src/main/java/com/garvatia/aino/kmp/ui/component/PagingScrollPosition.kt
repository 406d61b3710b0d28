/*
 * Keeps a paged lazy list or grid showing the same items across data changes, refreshes and
 * saved-state restore. PagingScrollPosition holds the visible items as anchors (key, pixel offset,
 * display row) and is saved through its Saver. PreservePagingScrollPosition fills it from the
 * viewport while nothing is being restored, and after a data change or refresh it scrolls back to
 * the first anchor still in the data. One snapshotFlow over the current mapping, load states and
 * viewport drives all of this, while a callback registered with PagingScrollRefreshCoordinator
 * lets a capture run on demand.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.paging.ItemSnapshotList
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.compose.runtime.mutableStateOf

/**
 * Anchors are kept in viewport order, and displayIndexOffset is added to every row position when
 * anchors are captured, so display rows stay stable when the loaded window shifts.
 */
internal class PagingScrollPosition {
    var anchors by mutableStateOf(emptyList<PagingVisibleAnchor<Any>>())
    var displayIndexOffset by mutableStateOf(0)

    companion object {
        // Flattens to [displayIndexOffset, key1, offset1, displayIndex1, key2, ...], so an offset
        // of 15 with two anchors saves seven values; restore reads slot 0 and then groups of
        // three, and every key must be a value the saved-state registry can store.
        val Saver: Saver<PagingScrollPosition, *> = listSaver(
            save = { position ->
                listOf(position.displayIndexOffset).plus(
                    position.anchors.flatMap { anchor ->
                        listOf(anchor.key, anchor.offset, anchor.displayIndex)
                    }
                )
            },
            restore = { values ->
                PagingScrollPosition().apply {
                    displayIndexOffset = values[0] as Int
                    anchors = values.drop(1).chunked(3).map { value ->
                        PagingVisibleAnchor(value[0], value[1] as Int, value[2] as Int)
                    }
                }
            },
        )
    }
}

/**
 * offset is the item's start in pixels from the viewport start as reported by layout info, so it
 * is negative when the item is partly scrolled off.
 */
internal data class PagingVisibleAnchor<T : Any>(
    val key: T,
    val offset: Int,
    val displayIndex: Int,
)

private data class PagingViewport(
    val items: List<VisiblePagingItem>,
    val scrolling: Boolean,
)

/**
 * index is the layout index, which can differ from the snapshot index when header or prepend rows
 * come first.
 */
private data class VisiblePagingItem(
    val key: Any,
    val index: Int,
    val offset: Int,
)

@Composable
internal fun rememberPagingScrollPosition(): PagingScrollPosition =
    rememberSaveable(saver = PagingScrollPosition.Saver) { PagingScrollPosition() }

@Composable
fun <T : Any> PreservePagingListPosition(
    list: LazyPagingItems<T>,
    snapshot: ItemSnapshotList<T>,
    keys: List<Any>,
    state: LazyListState,
    hasPrependRow: Boolean = true,
) {
    // Being saveable, the anchors outlive configuration changes, and a restored non-empty list
    // starts restoration at once.
    val position = rememberPagingScrollPosition()
    // Shifts paging indices by one while the prepend row (loading or error) is shown.
    val itemIndex = remember(hasPrependRow, list) {
        { index: Int, _: Any ->
            index + if (
                hasPrependRow &&
                (list.loadState.prepend is LoadState.Loading || list.loadState.prepend is LoadState.Error)
            ) 1 else 0
        }
    }

    PreservePagingScrollPosition(
        list = list,
        snapshot = snapshot,
        keys = keys,
        position = position,
        listState = state,
        itemIndex = itemIndex,
    )
}

@Composable
internal fun <T : Any> PreservePagingScrollPosition(
    list: LazyPagingItems<T>,
    snapshot: ItemSnapshotList<T>,
    keys: List<Any>?,
    position: PagingScrollPosition,
    listState: LazyListState,
    gridState: LazyGridState? = null,
    rowPositions: IntArray? = null,
    hintForVisibleItem: Boolean = true,
    itemIndex: (index: Int, key: Any) -> Int?,
) {
    // Without keys no key-to-index mapping exists, so nothing is registered, captured or restored.
    if (keys == null) return
    val mapping = remember(snapshot, keys, rowPositions) {
        // If a key appears twice, toMap keeps its last index.
        Triple(snapshot, keys.mapIndexed { index, key -> key to index }.toMap(), rowPositions)
    }
    // Lets the long-running effect read the newest mapping without restarting; the snapshotFlow
    // re-emits when this state changes.
    val currentMapping by rememberUpdatedState(mapping)
    val currentItemIndex by rememberUpdatedState(itemIndex)
    // Holds the capture action and is reset to a no-op on dispose, so a coordinator call that
    // arrives afterwards does nothing.
    val capturePosition = remember { mutableStateOf({}) }

    DisposableEffect(list, listState, gridState) {
        val unregister = PagingScrollRefreshCoordinator.register { capturePosition.value() }
        onDispose {
            unregister()
            capturePosition.value = {}
        }
    }

    LaunchedEffect(list, listState, gridState, position) {
        var previousSnapshot = currentMapping.first
        var snapshotIndices = currentMapping.second
        var positions = currentMapping.third
        // True when anchors were restored from saved state, so the first emissions scroll back to
        // them.
        var compensating = position.anchors.isNotEmpty()
        // The last (index, offset) scroll request, kept so the same request is not sent again on
        // every emission.
        var recoveredRequest: Pair<Int, Int>? = null
        var refreshing = false

        // Lets PagingScrollRefreshCoordinator store the current viewport on demand.
        fun updateCapture() {
            // The lambda reads the effect's local variables when it runs, so the single install
            // below always sees their latest values.
            capturePosition.value = {
                if (
                    !compensating &&
                    list.loadState.refresh !is LoadState.Loading &&
                    list.itemSnapshotList === previousSnapshot
                ) {
                    captureViewport(position, snapshotIndices, currentItemIndex, positions, viewport(gridState, listState))
                }
                if (hintForVisibleItem) {
                    // Only the first anchor is used as the hint, and only when its key is still in
                    // the current data.
                    position.anchors.firstOrNull()
                        ?.let { anchor -> snapshotIndices[anchor.key] }
                        ?.let { index -> list.requestPagingHint(previousSnapshot, index) }
                }
            }
        }
        updateCapture()

        snapshotFlow { Triple(currentMapping, list.loadState, viewport(gridState, listState)) }
            .collect { (mappingState, loadState, visible) ->
                val (nextSnapshot, nextIndices, nextPositions) = mappingState
                // Snapshot and row positions are compared by identity, and the key map by content,
                // since it is rebuilt whenever the snapshot changes.
                val changed =
                    nextSnapshot !== previousSnapshot ||
                        nextIndices != snapshotIndices ||
                        nextPositions !== positions
                if (changed) {
                    snapshotIndices = nextIndices
                    previousSnapshot = nextSnapshot
                    positions = nextPositions
                    // Any data change restarts restoration toward the saved anchors, if there are
                    // any.
                    compensating = position.anchors.isNotEmpty()
                    recoveredRequest = null
                }

                // Marks the refresh so that, once it finishes, the stale request is dropped and
                // the restoration runs again.
                if (loadState.refresh is LoadState.Loading) {
                    refreshing = true
                    compensating = position.anchors.isNotEmpty()
                }

                // A user scroll overrides any pending restoration.
                if (visible.scrolling) {
                    compensating = false
                    recoveredRequest = null
                    captureViewport(
                        position = position,
                        snapshotIndices = snapshotIndices,
                        itemIndex = currentItemIndex,
                        positions = positions,
                        visible = visible,
                    )
                    return@collect
                }

                // Restoring during a refresh would target data that is about to be replaced.
                if (loadState.refresh is LoadState.Loading) return@collect
                if (refreshing) {
                    refreshing = false
                    recoveredRequest = null
                }
                // An empty, settled result can hold no anchor, so the position resets to the top;
                // while still loading, it waits.
                if (nextSnapshot.isEmpty()) {
                    if (loadState.refresh is LoadState.NotLoading) {
                        position.anchors = emptyList()
                        position.displayIndexOffset = 0
                        compensating = false
                        requestPagingScroll(gridState, listState, 0, 0)
                    }
                    return@collect
                }

                // Scrolls back to the first saved anchor that is still present in the data.
                if (compensating) {
                    val anchor = position.anchors.firstOrNull { it.key in snapshotIndices }
                    if (anchor == null) {
                        // Waits while prepend or append loading might still bring back an anchor
                        // key, and resets to the top only when neither is loading.
                        if (loadState.prepend !is LoadState.Loading && loadState.append !is LoadState.Loading) {
                            position.anchors = emptyList()
                            position.displayIndexOffset = 0
                            compensating = false
                            requestPagingScroll(gridState, listState, 0, 0)
                        }
                        return@collect
                    }

                    val key = anchor.key
                    val index = snapshotIndices.getValue(key)
                    // A null index means the item has no place in the layout yet, so this emission
                    // is skipped and restoration stays pending.
                    val targetIndex = currentItemIndex(index, key) ?: return@collect
                    // Re-bases display positions so the restored anchor keeps its saved
                    // displayIndex. Example: saved displayIndex 40, anchor now at row 25, so the
                    // offset becomes 15. A snapshot that holds the list's first page starts at
                    // row 1, whatever row the anchor had before a filter, sort or delete.
                    position.displayIndexOffset = if (loadState.prepend.endOfPaginationReached) 0
                    else anchor.displayIndex - rowPosition(positions, index)
                    // The item counts as restored only when the same key sits at the expected
                    // layout index.
                    val item = visible.items.firstOrNull { it.key == anchor.key && it.index == targetIndex }
                    if (item == null || item.offset != anchor.offset) {
                        // The scroll offset is negated so the item lands at its saved offset; for
                        // example, a saved offset of -30 gives request (targetIndex, 30), putting
                        // the item 30 pixels above the viewport top again.
                        val request = targetIndex to -anchor.offset
                        // Sends the request again when the data changed, even if it is the same,
                        // because the earlier one may have applied to other data.
                        if (recoveredRequest != request || changed) {
                            recoveredRequest = request
                            requestPagingScroll(gridState, listState, request.first, request.second)
                        }
                        // Stops restoring when the item is shown but its offset still can't be
                        // matched and appending has failed or reached the end, since no more
                        // content can follow it.
                        if (
                            recoveredRequest == request &&
                            item != null &&
                            loadState.append !is LoadState.Loading &&
                            loadState.prepend !is LoadState.Loading &&
                            (loadState.append is LoadState.Error || loadState.append.endOfPaginationReached)
                        ) {
                            compensating = false
                        }
                        return@collect
                    }
                    compensating = false
                    recoveredRequest = null
                }

                // Runs only when restoration is done or not needed, so a viewport still moving
                // toward the anchor is never saved over it.
                captureViewport(position, snapshotIndices, currentItemIndex, positions, visible)
            }
    }
}

internal fun LazyListScope.recordPagingItemIndices(
    onIndices: (Map<Any, Int>) -> Unit,
    content: LazyListScope.() -> Unit,
) {
    // Later entries overwrite earlier ones, so a repeated key keeps the last layout index it got.
    val indices = LinkedHashMap<Any, Int>()
    var nextIndex = 0
    val delegate = this
    val recordingScope = object : LazyListScope by delegate {
        override fun item(
            key: Any?,
            contentType: Any?,
            content: @Composable LazyItemScope.() -> Unit,
        ) {
            if (key != null) indices[key] = nextIndex
            nextIndex += 1
            delegate.item(key, contentType, content)
        }

        override fun items(
            count: Int,
            key: ((index: Int) -> Any)?,
            contentType: (index: Int) -> Any?,
            itemContent: @Composable LazyItemScope.(index: Int) -> Unit,
        ) {
            // The key lambda is called for every index at once, so each keyed item is recorded at
            // its running layout position.
            if (key != null) repeat(count) { index -> indices[key(index)] = nextIndex + index }
            nextIndex += count
            delegate.items(count, key, contentType, itemContent)
        }

        override fun stickyHeader(
            key: Any?,
            contentType: Any?,
            content: @Composable LazyItemScope.(Int) -> Unit,
        ) {
            // Sticky headers take a layout index but are never recorded as positions.
            nextIndex += 1
            delegate.stickyHeader(key, contentType, content)
        }
    }

    recordingScope.content()
    // The map is reported only after the whole content has been emitted, so it holds every keyed
    // item.
    onIndices(indices)
}

/**
 * Without a positions array, a snapshot index is its own display row.
 */
private fun rowPosition(
    positions: IntArray?,
    index: Int,
): Int =
    positions?.get(index) ?: index

private fun captureViewport(
    position: PagingScrollPosition,
    snapshotIndices: Map<Any, Int>,
    itemIndex: (Int, Any) -> Int?,
    positions: IntArray?,
    visible: PagingViewport,
) {
    val anchors = visible.items.mapNotNull { item ->
        val index = snapshotIndices[item.key] ?: return@mapNotNull null
        // Drops visible items whose layout index doesn't match the mapped one, such as stale rows
        // during a data change.
        if (itemIndex(index, item.key) != item.index) return@mapNotNull null
        PagingVisibleAnchor(item.key, item.offset, rowPosition(positions, index) + position.displayIndexOffset)
    }
    // A viewport showing only rows without a known key leaves the earlier anchors in place.
    if (anchors.isNotEmpty()) position.anchors = anchors
}

private fun viewport(
    gridState: LazyGridState?,
    listState: LazyListState,
): PagingViewport =
    if (gridState != null) {
        // The grid uses the vertical offset, treating rows as stacked from top to bottom.
        PagingViewport(
            items = gridState.layoutInfo.visibleItemsInfo.map { item ->
                VisiblePagingItem(item.key, item.index, item.offset.y)
            },
            scrolling = gridState.isScrollInProgress,
        )
    } else {
        PagingViewport(
            items = listState.layoutInfo.visibleItemsInfo.map { item ->
                VisiblePagingItem(item.key, item.index, item.offset)
            },
            scrolling = listState.isScrollInProgress,
        )
    }

private fun requestPagingScroll(
    gridState: LazyGridState?,
    listState: LazyListState,
    index: Int,
    offset: Int,
) {
    if (gridState != null) {
        // requestScrollToItem applies the scroll at the next layout pass, so it can be called from
        // inside the collect.
        gridState.requestScrollToItem(index, offset)
    } else {
        listState.requestScrollToItem(index, offset)
    }
}
