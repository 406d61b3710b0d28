/*
 * Renders a paged hierarchy of nodes as an indented list of collapsible rows inside a
 * pull-to-refresh box, scrolling sideways when shown as a tree table wider than the screen.
 * Expansion is kept as two lists of node ids: one survives recreation and is filled by user
 * toggles and a default depth, the other is rebuilt from the search query to open the ancestors of
 * matching nodes. TreeView merges both lists, flattens the loaded roots into the keys of the
 * visible rows to keep the scroll position, and emits the rows through drawTree, which recurses
 * only into expanded nodes. Hint items placed before and after the roots pass the first and last
 * root index to pagingItem.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.ItemSnapshotList
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.MinusCircle
import com.adamglin.phosphoricons.bold.PlusCircle
import com.garvatia.aino.data.model.Node
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.getError
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.platform.MyHorizontalScrollbar
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.TreeViewType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Both effects key on the loaded items, so they rerun whenever a page loads or the data changes.
 * The default-depth effect only adds ids, so a node the user collapsed within that depth is added
 * back each time it reruns.
 */
@Composable
fun <T : Node<T>> rememberTreeExpansionState(
    list: LazyPagingItems<T>,
    searchQuery: String,
    defaultExpandLevel: Int
): TreeExpansionState {
    // The saver stores the ids as a plain list and restores them into a new snapshot list, so
    // later changes still trigger recomposition.
    val expandedItems = rememberSaveable(
        saver = listSaver(
            save = { it.toList() },
            restore = { saved -> mutableStateListOf<Long>().apply { addAll(saved) } }
        )
    ) { mutableStateListOf<Long>() }
    // Search ids use plain remember: they are lost on recreation and rebuilt by the search effect
    // below.
    val searchExpandedItems = remember { mutableStateListOf<Long>() }
    // Keyed on expandedItems so that a restored list gets a state object holding that same list.
    val expansionState = remember(expandedItems) {
        TreeExpansionState(
            expandedItems = expandedItems,
            searchExpandedItems = searchExpandedItems
        )
    }
    val loadedNodes = list.itemSnapshotList.items
    LaunchedEffect(searchQuery, loadedNodes) {
        expansionState.updateSearchMatches(
            nodes = loadedNodes,
            query = searchQuery
        )
    }
    LaunchedEffect(defaultExpandLevel, loadedNodes) {
        // For example, with defaultExpandLevel 2, nodes at levels 0 and 1 that have children are
        // opened; ids already present are skipped to avoid duplicates.
        val nodeIdsToExpand = expandableTreeNodeIds(
            nodes = loadedNodes,
            maxLevelExclusive = defaultExpandLevel
        ).filterNot { expandedItems.contains(it) }
        expandedItems.addAll(nodeIdsToExpand)
    }
    return expansionState
}

/**
 * Returns the ids of the nodes that must be open for every node whose name contains the trimmed
 * query, ignoring case. Each path runs from a root to a match; dropLast removes the match itself.
 * For A > B > "Cat" and the query " cat ", the result is [A, B]. A blank query gives an empty
 * list.
 */
fun <T : Node<T>> treeSearchAncestorIds(nodes: List<T>, query: String): List<Long> {
    val normalizedQuery = query.trim()
    if (normalizedQuery.isBlank()) return emptyList()
    return findPathsToMatchingNodes(nodes) { it.name.contains(normalizedQuery, ignoreCase = true) }
        .flatMap { it.dropLast(1) }
        .distinctBy { it.id }
        .map { it.id }
}

/**
 * Walks the nodes in pre-order and collects ids of nodes that have children and whose level is
 * below the limit. The walk stops at the first node at or past the limit, so its subtree is never
 * visited. It relies on node.level, not on recursion depth. With a limit of 1, only level-0 nodes
 * with children are returned; zero or less gives none.
 */
fun <T : Node<T>> expandableTreeNodeIds(
    nodes: List<T>,
    maxLevelExclusive: Int
): List<Long> {
    if (maxLevelExclusive <= 0) return emptyList()
    val result = mutableListOf<Long>()
    fun visit(node: T) {
        if (node.level >= maxLevelExclusive) return
        if (node.children.isNotEmpty()) {
            result += node.id
        }
        node.children.forEach(::visit)
    }
    nodes.forEach(::visit)
    return result
}

@Composable
fun <T : Node<T>> TreeView(
    modifier: Modifier = Modifier.fillMaxSize(),
    padding: Dp = 15.dp,
    lazyTreeState: LazyListState = rememberLazyListState(),
    horizontalScrollState: ScrollState = rememberScrollState(),
    list: LazyPagingItems<T>,
    key: ((T) -> Any)? = null,
    columns: List<TableColumn>? = mutableListOf(),
    treeViewType: TreeViewType? = TreeViewType.TREE,
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainer,
    nodeContent: @Composable (T) -> Unit = {},
    onNodeClick: (T, toggleExpanded: () -> Unit) -> Unit = { _, toggleExpanded ->
        toggleExpanded()
    },
    onRefresh: () -> Unit = {},
    onRetry: () -> Unit = {},
    expandedItems: SnapshotStateList<Long>,
    searchExpandedItems: SnapshotStateList<Long>,
    emptyTitle: String? = "",
    emptyDescription: String? = "",
    pullToRefresh: Boolean = true,
    platform: Platform? = Platform.UNKNOW
) {
    val rootSnapshot = list.itemSnapshotList
    val rootNodes = rootSnapshot.items
    // The union is rebuilt on every recomposition; as a set it serves fast lookups and an equality
    // key for remember.
    val effectiveExpandedIds = expandedItems.plus(searchExpandedItems).toSet()
    // Lists row keys in the order drawTree emits them: pre-order, entering children only of
    // expanded nodes, with the same fallback to node.id. This keeps each key's index equal to its
    // node row's position among the tree rows.
    val visibleTreeKeys = remember(rootNodes, effectiveExpandedIds, key) {
        buildList<Any> {
            fun addNodes(nodes: List<T>) {
                nodes.forEach { node ->
                    add(key?.invoke(node) ?: node.id)
                    if (node.id in effectiveExpandedIds) {
                        addNodes(node.children)
                    }
                }
            }
            addNodes(rootNodes)
        }
    }
    val scrollPosition = rememberPagingScrollPosition()
    // The mapping turns a tree-row index into a LazyColumn index by adding the rows emitted before
    // the tree.
    PreservePagingScrollPosition(
        list = list,
        snapshot = rootSnapshot,
        keys = visibleTreeKeys,
        position = scrollPosition,
        listState = lazyTreeState,
    ) { index, _ ->
        // Shift past the prepend loading/error row and the prepend load hint item.
        val prependOffset =
            if (list.loadState.prepend is LoadState.Loading || list.loadState.prepend is LoadState.Error) 1 else 0
        // Matches the prepend hint item below, which uses the same condition and adds one row.
        val endHintOffset =
            if (rootSnapshot.isNotEmpty() && !list.loadState.prepend.endOfPaginationReached) 1 else 0
        index + prependOffset + endHintOffset
    }
    // Set to true when the user pulls, and passed to PullRefreshState. While it is true, the
    // full-screen LoadingView is not shown, so a pull refresh does not swap the list for a
    // spinner.
    val isPullRefreshing = rememberSaveable { mutableStateOf(false) }
    list.PullRefreshState(
        isPullRefreshing = isPullRefreshing
    )
    val tableWidth = calculateColumnWidthSum(columns.orEmpty())
    val errorText = stringResource(TextKey.retry)
    BoxWithConstraints(
        modifier = modifier.fillMaxSize()
    ) {
        val width = maxWidth
        // For example, with columns summing to 600dp and 15dp padding, sideways scrolling turns on
        // at widths up to 630dp. A plain tree never scrolls sideways.
        val showHorizontalScroll =
            treeViewType == TreeViewType.TREE_TABLE && width <= tableWidth + padding * 2
        CompositionLocalProvider(
            value = LocalHorizontalEnable provides showHorizontalScroll
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // The blocking loading and error views appear only when no roots are loaded, so a
                // refresh over existing data keeps the list visible.
                if (list.loadState.refresh is LoadState.Loading && rootSnapshot.isEmpty() && !isPullRefreshing.value) {
                    LoadingView()
                }
                if (list.loadState.refresh is LoadState.Error && rootSnapshot.isEmpty()) {
                    val error = list.loadState.refresh.getError()
                    val errorReport = error.status
                    ErrorConnectionView(status = errorReport) {
                        onRetry()
                    }
                }
                PlatformPullToRefreshBox(
                    modifier = Modifier.fillMaxSize(),
                    isRefreshing = isPullRefreshing.value,
                    onRefresh = {
                        isPullRefreshing.value = true
                        onRefresh()
                    }, enabled = pullToRefresh
                ) {
                    Box {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .then(
                                    if (showHorizontalScroll)
                                        Modifier.horizontalScroll(horizontalScrollState)
                                    else
                                        Modifier
                                )
                        ) {
                            // When scrolling sideways, the minimum width makes the column at least
                            // as wide as the table plus padding, which gives the horizontal scroll
                            // its extent.
                            LazyColumn(
                                modifier = if (showHorizontalScroll) Modifier
                                    .fillMaxHeight()
                                    .widthIn(min = tableWidth + padding * 2) else Modifier.fillMaxSize(),
                                state = lazyTreeState,
                                contentPadding = PaddingValues(horizontal = padding, vertical = 10.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // The prependOffset above assumes this adds one row while the
                                // prepend is loading or has failed.
                                handlePrependState(
                                    list = list,
                                    width = tableWidth,
                                    retryString = errorText,
                                    onRetry = list::retry
                                )
                                if (rootSnapshot.isNotEmpty() && !list.loadState.prepend.endOfPaginationReached) {
                                    // The key includes the direction and root index so the hint
                                    // items do not clash with node keys.
                                    item(key = treePagingLoadHintKey(TreePagingLoadDirection.PREPEND, 0)) {
                                        list.loadTreePagingHint(rootSnapshot, 0)
                                        Spacer(modifier = Modifier.height(1.dp))
                                    }
                                }
                                drawTree(
                                    nodes = rootNodes,
                                    isExpanded = { node ->
                                        expandedItems.contains(node.id) || searchExpandedItems.contains(node.id)
                                    },
                                    toggleExpanded = { node ->
                                        val isExpanded =
                                            expandedItems.contains(node.id) || searchExpandedItems.contains(node.id)
                                        if (isExpanded) {
                                            // A collapse clears the node from both lists and then
                                            // all its descendants, so reopening it shows its
                                            // children closed. Expanding adds only to
                                            // expandedItems, because the search list is rebuilt
                                            // from the query.
                                            expandedItems.remove(node.id)
                                            searchExpandedItems.remove(node.id)
                                            collapseNode(node, expandedItems)
                                            collapseNode(node, searchExpandedItems)
                                        } else {
                                            expandedItems.add(node.id)
                                        }
                                    },
                                    onNodeClick = onNodeClick,
                                    nodeContent = nodeContent,
                                    key = key,
                                    containerColor = containerColor
                                )
                                if (rootSnapshot.isNotEmpty() && !list.loadState.append.endOfPaginationReached) {
                                    val endIndex = rootSnapshot.lastIndex
                                    // The key follows the last root index, so when more roots
                                    // load, a new hint item is composed for the new end.
                                    item(key = treePagingLoadHintKey(TreePagingLoadDirection.APPEND, endIndex)) {
                                        list.loadTreePagingHint(rootSnapshot, endIndex)
                                        Spacer(modifier = Modifier.height(1.dp))
                                    }
                                }
                                handleAppendState(
                                    list = list,
                                    width = tableWidth,
                                    retryString = errorText,
                                    onRetry = {
                                        list.retry()
                                    }
                                )
                            }
                        }
                        MyLazyColumnScrollbar(
                            state = lazyTreeState
                        )
                        if (showHorizontalScroll) {
                            MyHorizontalScrollbar(horizontalScrollState, null)
                        }
                    }
                    // The empty view is drawn over the same box after the list, whenever the
                    // snapshot has no roots.
                    if (rootSnapshot.isEmpty()) {
                        EmptyView(
                            title = emptyTitle.orEmpty(),
                            description = emptyDescription.orEmpty()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds a stable string key from the direction and index; for example, APPEND at index 9 gives
 * "tree-paging-load-hint:APPEND:9".
 */
private fun treePagingLoadHintKey(
    direction: TreePagingLoadDirection,
    rootIndex: Int
): String = "tree-paging-load-hint:${direction.name}:$rootIndex"

/**
 * True only for an index inside the snapshot; with a count of 0, every index fails.
 */
internal fun isTreePagingLoadHintValid(rootIndex: Int, itemCount: Int): Boolean =
    rootIndex in 0 until itemCount

@Composable
private fun <T : Any> LazyPagingItems<T>.loadTreePagingHint(
    snapshot: ItemSnapshotList<T>,
    rootIndex: Int
) {
    // The guard covers a hint composed after the snapshot shrank below its stored index.
    if (isTreePagingLoadHintValid(rootIndex, snapshot.size)) {
        pagingItem(snapshot, rootIndex)
    }
}

/**
 * Runs inside the LazyColumn builder, not in composition: it emits one item per node and recurses
 * only into expanded nodes, so collapsed subtrees add no items. Expansion is read when the items
 * are built, and the item content reuses that value for its icon.
 */
fun <T : Node<T>> LazyListScope.drawTree(
    nodes: List<T>,
    isExpanded: (T) -> Boolean,
    toggleExpanded: (T) -> Unit,
    onNodeClick: (T, toggleExpanded: () -> Unit) -> Unit,
    nodeContent: @Composable (T) -> Unit,
    key: ((T) -> Any)? = null,
    containerColor: Color
) {
    nodes.forEach { node ->
        val expanded = isExpanded(node)
        val hasChildren = node.children.isNotEmpty()
        item(key = key?.invoke(node) ?: node.id) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Indents 24dp per level. Leaf rows get a 24dp spacer the same size as the toggle
                // button, so content lines up across siblings.
                Spacer(modifier = Modifier.width((24 * node.level).dp))
                if (hasChildren) {
                    val icon = if (expanded) PhosphorIcons.Bold.MinusCircle else PhosphorIcons.Bold.PlusCircle
                    SquareIconButton(
                        onClick = { toggleExpanded(node) },
                        icon = icon,
                        size = 24.dp,
                        iconSize = 15.dp,
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                } else {
                    Spacer(modifier = Modifier.width(24.dp))
                }
                // The click hands the node and a toggle lambda to onNodeClick; the TreeView
                // default just calls the toggle.
                ClickBox(
                    modifier = Modifier.weight(1f),
                    background = containerColor,
                    onClick = {
                        onNodeClick(node) {
                            toggleExpanded(node)
                        }
                    }
                ) {
                    Box(modifier = Modifier.padding(15.dp)) {
                        nodeContent(node)
                    }
                }
            }
        }
        if (expanded) {
            drawTree(
                nodes = node.children,
                isExpanded = isExpanded,
                toggleExpanded = toggleExpanded,
                onNodeClick = onNodeClick,
                nodeContent = nodeContent,
                key = key,
                containerColor = containerColor
            )
        }
    }
}

/**
 * Removes the ids of all descendants at every depth, but not the node itself, which the caller
 * removes. Ids that are not in the list are ignored by remove.
 */
fun <T : Node<T>> collapseNode(node: T, expandedItems: SnapshotStateList<Long>) {
    val childIds = node.children.map { it.id }
    childIds.forEach { childId ->
        expandedItems.remove(childId)
    }
    node.children.forEach { child ->
        collapseNode(child, expandedItems)
    }
}

/**
 * Depth-first search that records, for each node matching the predicate, the path from its root
 * down to and including it. Nested matches each yield a path, so A > B with both matching gives
 * [A] and [A, B]. Each step builds a new list with path + node, so recorded paths share no mutable
 * storage. Paths follow pre-order.
 */
fun <T : Node<T>> findPathsToMatchingNodes(
    rootNodes: List<T>,
    predicate: (T) -> Boolean
): List<List<T>> {
    val result = mutableListOf<List<T>>()

    fun dfs(node: T, path: List<T>) {
        val newPath = path + node
        if (predicate(node)) {
            result.add(newPath)
        }
        node.children.forEach { child ->
            dfs(child, newPath)
        }
    }
    rootNodes.forEach { root ->
        dfs(root, emptyList())
    }

    return result
}
