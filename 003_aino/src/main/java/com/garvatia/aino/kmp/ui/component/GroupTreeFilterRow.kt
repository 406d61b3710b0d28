/*
 * Renders a horizontally scrolling row of filter chips for picking a group from a paged tree of
 * groups, either by drilling into one level at a time or by searching across all loaded groups.
 * GroupTreeFilterRow keeps the drill-down path as a saveable list of ancestor ids and derives the
 * chips for the current level from it. It reports each choice through onGroupItemClick, while the
 * caller owns the selected id, the search flag and the query. Clicks never scroll the list
 * directly: they set pending state that LaunchedEffects consume once the target chip and the
 * header width are available. The private composables and tree helpers below it only draw chips
 * and walk the tree.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SplitButtonDefaults
import androidx.compose.material3.SplitButtonLayout
import androidx.compose.material3.SplitButtonShapes
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.fill.CaretLeft as FillCaretLeft
import com.adamglin.phosphoricons.fill.CaretRight as FillCaretRight
import com.adamglin.phosphoricons.regular.CaretLeft
import com.adamglin.phosphoricons.regular.CaretRight
import com.adamglin.phosphoricons.regular.MagnifyingGlass
import com.adamglin.phosphoricons.regular.XCircle
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Shows a sticky header (search toggle, optional back chip, "All" chip) followed by one chip per
 * visible group. Groups with children get a split chip whose caret opens their level. The header
 * takes list index 0, so group chips start at index 1.
 */
@Composable
fun GroupTreeFilterRow(
    groupList: LazyPagingItems<GroupItemResponse>,
    lazyListState: LazyListState,
    selectedGroupId: Long?,
    isSearchActive: Boolean,
    searchQuery: String,
    onSearchToggleClick: () -> Unit,
    onGroupItemClick: (Long?) -> Unit,
) {
    // Holds ids from a root down to the group whose children are shown, and is empty at root
    // level. The listSaver stores it as a plain List<Long> and restores it into a new snapshot
    // list, so mutations stay observable after restoration.
    val currentPath = rememberSaveable(
        saver = listSaver<SnapshotStateList<Long>, Long>(
            save = { it.toList() },
            restore = { restored -> mutableStateListOf<Long>().apply { addAll(restored) } },
        )
    ) {
        mutableStateListOf<Long>()
    }
    // Set when going back a level; the scroll effect keeps it until that group shows up in
    // visibleGroups.
    var pendingScrollGroupId by remember { mutableStateOf<Long?>(null) }
    // Set after drilling forward so the new level is shown from its start.
    var pendingScrollToLevelStart by remember { mutableStateOf(false) }
    // Pixel width of the sticky header, measured by onSizeChanged; it stays 0 until the first
    // measurement, and the scroll effect waits for a non-zero value.
    var actionsHeaderWidth by remember { mutableStateOf(0) }

    // Rebuilt whenever the paged item count changes; the currently loaded items are the roots of
    // the tree.
    val rootGroups by remember(groupList.itemCount) {
        derivedStateOf { groupList.itemSnapshotList.items }
    }
    // Every loaded node at any depth, used for lookups by id and for search.
    val allGroups by remember(groupList.itemCount) {
        derivedStateOf { rootGroups.flattenGroupTree() }
    }
    // Null at root level, which the "All" chip and the callbacks pass on as "no parent".
    val currentParentId by remember(currentPath.size) {
        derivedStateOf { currentPath.lastOrNull() }
    }
    // Null at root level, and also when the parent id is not among the loaded groups; in both
    // cases the back chip is hidden.
    val currentParentName by remember(groupList.itemCount, currentPath.size) {
        derivedStateOf {
            currentParentId
                ?.let { parentId -> allGroups.firstOrNull { it.id == parentId }?.name }
        }
    }
    // With path [1, 4] this shows the children of group 4. With search active and query " ab ",
    // the query is trimmed to "ab" and every loaded group at any depth whose name contains it,
    // ignoring case, is shown instead. A blank query shows the current level.
    val visibleGroups by remember(
        groupList.itemCount,
        currentPath.size,
        isSearchActive,
        searchQuery
    ) {
        derivedStateOf {
            // Falls back to the root groups if the parent id is not found in the loaded tree.
            val currentLevelGroups = currentParentId
                ?.let { parentId -> allGroups.firstOrNull { it.id == parentId }?.children }
                ?: rootGroups
            if (isSearchActive && searchQuery.isNotBlank()) {
                val normalizedQuery = searchQuery.trim()
                allGroups.filter { it.name.contains(normalizedQuery, ignoreCase = true) }
            } else {
                currentLevelGroups
            }
        }
    }

    // Reset the navigation path when its current parent is no longer among the loaded groups.
    LaunchedEffect(groupList.itemCount, currentPath.size) {
        // At root level there is no parent to check.
        val parentId = currentPath.lastOrNull() ?: return@LaunchedEffect
        if (allGroups.none { it.id == parentId }) {
            // For example, after a refresh no longer contains the parent, clearing the path
            // returns to the root level.
            currentPath.clear()
        }
    }

    // Bring the pending group into view right after the sticky actions header.
    LaunchedEffect(
        pendingScrollGroupId,
        currentPath.size,
        groupList.itemCount,
        isSearchActive,
        searchQuery,
        actionsHeaderWidth
    ) {
        val groupId = pendingScrollGroupId ?: return@LaunchedEffect
        // Waits for the header to be measured; actionsHeaderWidth is a key, so this reruns once
        // the width is known.
        if (actionsHeaderWidth == 0) return@LaunchedEffect
        // Search uses visibleGroups, so the target must be on the level being shown.
        val groupIndex = visibleGroups.indexOfFirst { it.id == groupId }
        if (groupIndex >= 0) {
            // The index is shifted by one for the header, and the negative offset leaves the chip
            // just after the sticky header rather than under it. A group at visible index 2 with a
            // 300 px header gives scrollToItem(3, -300).
            lazyListState.scrollToItem(
                index = groupIndex + 1,
                scrollOffset = -actionsHeaderWidth
            )
            // Cleared only on success; if the group is not found, the request stays pending and is
            // retried when any key changes.
            pendingScrollGroupId = null
        }
    }

    // Keyed on the path size and the item count, so the scroll runs after the new level has been
    // applied.
    LaunchedEffect(
        pendingScrollToLevelStart,
        currentPath.size,
        groupList.itemCount,
        isSearchActive
    ) {
        if (!pendingScrollToLevelStart) return@LaunchedEffect
        // Index 0 is the sticky header, so this shows the level from its first chip.
        lazyListState.scrollToItem(index = 0)
        pendingScrollToLevelStart = false
    }

    ScrollLazyRow(state = lazyListState) {
        // A fixed key keeps the header's identity apart from the group ids used as item keys.
        stickyHeader(key = "group-tree-actions") {
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.onSizeChanged { actionsHeaderWidth = it.width }
            ) {
                Spacer(Modifier.width(15.dp))
                GroupSearchToggleChip(
                    modifier = Modifier.padding(bottom = 10.dp),
                    isActive = isSearchActive,
                    onClick = onSearchToggleClick
                )
                Spacer(Modifier.width(10.dp))

                // The back chip needs a resolved parent name, since it shows the name of the level
                // being left.
                if (currentPath.isNotEmpty() && currentParentName != null) {
                    // Going back selects the group being left and queues a scroll so its chip
                    // shows in the parent level. Only then is the last id popped from the path.
                    GroupBackLevelChip(
                        text = currentParentName.orEmpty(),
                        onClick = {
                            currentParentId?.let { parentId ->
                                onGroupItemClick(parentId)
                                pendingScrollGroupId = parentId
                            }
                            currentPath.removeAt(currentPath.lastIndex)
                        }
                    )
                    Spacer(Modifier.width(10.dp))
                }

                // "All" selects the current parent, or null at root level, and is highlighted when
                // that value is the selected id.
                GroupSingleFilterChip(
                    text = stringResource(TextKey.all),
                    selected = selectedGroupId == currentParentId,
                    onClick = { onGroupItemClick(currentParentId) }
                )
                Spacer(Modifier.width(10.dp))
            }
        }

        items(
            count = visibleGroups.size,
            key = { index -> visibleGroups[index].id }
        ) { index ->
            val item = visibleGroups[index]
            val selected = selectedGroupId == item.id
            // Only groups with children can be opened; leaf groups get a plain chip.
            if (item.children.isNotEmpty()) {
                GroupSplitFilterChip(
                    text = item.name,
                    selected = selected,
                    onClick = { onGroupItemClick(item.id) },
                    onForwardClick = {
                        onGroupItemClick(item.id)
                        val path = rootGroups.pathToGroup(item.id)
                        if (path.isNotEmpty()) {
                            // The path is rebuilt from the full tree, so drilling in also works
                            // from search results at any depth. Opening group 7 under 1 → 4 gives
                            // [1, 4, 7], and 7's children become the level. An empty path, meaning
                            // the id was not found, leaves the level unchanged.
                            currentPath.clear()
                            currentPath.addAll(path)
                            pendingScrollToLevelStart = true
                        }
                        if (isSearchActive) {
                            // Search is turned off so the opened level is shown instead of the
                            // search results.
                            onSearchToggleClick()
                        }
                    }
                )
            } else {
                GroupSingleFilterChip(
                    text = item.name,
                    selected = selected,
                    onClick = { onGroupItemClick(item.id) }
                )
            }
            Spacer(Modifier.width(10.dp))
        }

        // Adds end padding that matches the 15 dp at the header's start.
        item("groups-end-space") {
            Spacer(Modifier.width(15.dp))
        }
    }
}

/**
 * While search is active it shows a close icon on primary-container colors; otherwise it shows a
 * magnifier on surface colors.
 */
@Composable
private fun GroupSearchToggleChip(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    onClick: () -> Unit
) {
    val icon = if (isActive) PhosphorIcons.Regular.XCircle else PhosphorIcons.Regular.MagnifyingGlass
    val background = if (isActive) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceContainer
    }
    val contentColor = if (isActive) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSurface
    }

    GroupIconFilterChip(
        modifier = modifier,
        icon = icon,
        background = background,
        contentColor = contentColor,
        onClick = onClick
    )
}

/**
 * Its width is held between 30 and 100 dp, so long parent names are cut off with an ellipsis.
 */
@Composable
private fun GroupBackLevelChip(
    text: String,
    onClick: () -> Unit
) {
    ClickBox(
        modifier = Modifier
            .padding(bottom = 10.dp)
            .widthIn(min = 30.dp, max = 100.dp),
        roundedSize = 16.dp,
        background = MaterialTheme.colorScheme.surfaceContainer,
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier
                .height(45.dp)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The caret points toward the start side in either layout direction.
            Icon(
                imageVector = regularCaretStart(),
                contentDescription = null,
                modifier = Modifier.size(21.dp),
                tint = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = text,
                modifier = Modifier.padding(start = 6.dp),
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * Draws an icon-only chip with the same 45 dp height and 16 dp corners as the text chips, so they
 * line up in the row.
 */
@Composable
private fun GroupIconFilterChip(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    background: Color,
    contentColor: Color,
    onClick: () -> Unit
) {
    ClickBox(
        modifier = modifier,
        roundedSize = 16.dp,
        background = background,
        onClick = onClick,
    ) {
        Box(
            modifier = Modifier
                .height(45.dp)
                .padding(horizontal = 15.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = contentColor
            )
        }
    }
}

/**
 * When selected, it switches to primary-container colors.
 */
@Composable
private fun GroupSingleFilterChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val background = if (selected) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceContainer
    }
    val contentColor = if (selected) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSurface
    }

    ClickBox(
        modifier = Modifier.padding(bottom = 10.dp),
        roundedSize = 16.dp,
        background = background,
        onClick = onClick,
    ) {
        Box(
            modifier = Modifier
                .height(45.dp)
                .padding(horizontal = 15.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * The leading half selects the group and the trailing caret opens its level. The 1 dp inner
 * corners and 3 dp spacing make the two halves look like one chip.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun GroupSplitFilterChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    onForwardClick: () -> Unit,
) {
    val container = if (selected) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceContainer
    }
    val content = if (selected) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSurface
    }
    val buttonsColors = ButtonDefaults.filledTonalButtonColors(
        containerColor = container,
        contentColor = content,
    )
    val leadingShape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 1.dp,
        bottomEnd = 1.dp,
        bottomStart = 16.dp,
    )
    val trailingShape = RoundedCornerShape(
        topStart = 1.dp,
        topEnd = 16.dp,
        bottomEnd = 16.dp,
        bottomStart = 1.dp,
    )
    // The trailing button is a toggle that is always unchecked; its onCheckedChange only calls
    // onForwardClick, so it acts as a plain button and keeps no checked state.
    SplitButtonLayout(
        leadingButton = {
            SplitButtonDefaults.TonalLeadingButton(
                onClick = onClick,
                modifier = Modifier
                    .height(45.dp)
                    .pointerHoverIcon(PointerIcon.Hand),
                shapes = SplitButtonShapes(leadingShape, leadingShape, null),
                colors = buttonsColors,
            ) {
                Text(
                    text = text,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        },
        trailingButton = {
            SplitButtonDefaults.TonalTrailingButton(
                checked = false,
                onCheckedChange = { onForwardClick() },
                modifier = Modifier
                    .height(45.dp)
                    .width(28.dp)
                    .pointerHoverIcon(PointerIcon.Hand),
                shapes = SplitButtonShapes(trailingShape, trailingShape, trailingShape),
                colors = buttonsColors,
                contentPadding = PaddingValues(0.dp),
            ) {
                Icon(
                    imageVector = regularCaretEnd(),
                    contentDescription = null,
                    modifier = Modifier.size(21.dp),
                )
            }
        },
        modifier = Modifier
            .padding(bottom = 10.dp)
            .pointerHoverIcon(PointerIcon.Hand),
        spacing = 3.dp,
    )
}

/**
 * Pre-order: each parent comes before its children. A root A with children B (which has child C)
 * and D gives A, B, C, D.
 */
private fun List<GroupItemResponse>.flattenGroupTree(): List<GroupItemResponse> {
    val result = mutableListOf<GroupItemResponse>()
    forEach { root -> flattenGroupTreeInto(result, root) }
    return result
}

/**
 * Recursion depth equals the depth of the tree.
 */
private fun flattenGroupTreeInto(result: MutableList<GroupItemResponse>, node: GroupItemResponse) {
    result += node
    node.children.forEach { child ->
        flattenGroupTreeInto(result, child)
    }
}

/**
 * Returns the ids from a root down to groupId, inclusive, for the first match in depth-first
 * order, or an empty list when no loaded group has that id.
 */
private fun List<GroupItemResponse>.pathToGroup(groupId: Long): List<Long> {
    forEach { root ->
        pathToGroupTraverse(groupId, root, emptyList())?.let { return it }
    }
    return emptyList()
}

/**
 * Searching for 7 in 1 → 4 → 7 builds [1], then [1, 4], then [1, 4, 7]. Null means the id is not
 * in this subtree.
 */
private fun pathToGroupTraverse(
    groupId: Long,
    node: GroupItemResponse,
    path: List<Long>,
): List<Long>? {
    // path + node.id makes a new list, so a branch that fails leaves the caller's path unchanged
    // for the next sibling.
    val nextPath = path + node.id
    if (node.id == groupId) return nextPath
    node.children.forEach { child ->
        pathToGroupTraverse(groupId, child, nextPath)?.let { return it }
    }
    return null
}

/**
 * In RTL the start side is on the right, so the back caret is flipped.
 */
@Composable
private fun regularCaretStart(): ImageVector =
    if (LocalLayoutDirection.current == LayoutDirection.Rtl) {
        PhosphorIcons.Regular.CaretRight
    } else {
        PhosphorIcons.Regular.CaretLeft
    }

/**
 * The filled caret points toward the end side, matching the direction of drilling into a level.
 */
@Composable
private fun regularCaretEnd(): ImageVector =
    if (LocalLayoutDirection.current == LayoutDirection.Rtl) {
        PhosphorIcons.Fill.FillCaretLeft
    } else {
        PhosphorIcons.Fill.FillCaretRight
    }
