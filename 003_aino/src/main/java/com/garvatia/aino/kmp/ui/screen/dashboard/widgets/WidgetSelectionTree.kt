/*
 * Draws a searchable checkbox tree for picking ids from a hierarchy of WidgetSelectionNode values.
 * WidgetSelectionTree builds a WidgetSelectionIndex from the nodes and works out, for each id,
 * which selectable ids its checkbox controls. It also asks the index for the visible (node, depth)
 * rows, given the search text and the expanded ids. Each row is drawn by WidgetSelectionTreeRow.
 * The selection is not held here: every change leaves through onChange as a new set, and the
 * caller must feed it back as selected for the boxes to update.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextOverflow
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CaretDown
import com.adamglin.phosphoricons.regular.CaretLeft
import com.adamglin.phosphoricons.regular.CaretRight
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.MyLazyColumnScrollbar

@Composable
fun WidgetSelectionTree(
    nodes: List<WidgetSelectionNode>,
    selected: Set<String>,
    cascade: Boolean,
    onChange: (Set<String>) -> Unit,
) {
    var search by rememberSaveable { mutableStateOf("") }
    // Kept as a List and turned into a Set only for the row lookup. The chevron adds or removes
    // one id at a time.
    var expandedIds by rememberSaveable { mutableStateOf(listOf<String>()) }
    // The index is rebuilt only when the nodes key changes. Every derived value below is keyed on
    // it.
    val index = remember(nodes) { WidgetSelectionIndex(nodes) }
    // For each id in byId, this maps the id to the selectable ids its box toggles. With cascade,
    // that is the id's descendants entry, or nothing if the entry is missing. Without cascade, it
    // is the id alone. For example, with descendants[g] = {a, b, c} and selectable = {a, c}, g
    // maps to {a, c}. A group id that is not selectable maps to an empty set when cascade is off.
    val choices = remember(index, cascade) {
        index.byId.keys.associateWith { id ->
            val scope = if (cascade) index.descendants[id].orEmpty() else setOf(id)
            scope intersect index.selectable
        }
    }
    // Each row is a Pair of node and depth, recomputed when the search text or the expanded set
    // changes.
    val rows = remember(index, search, expandedIds) { index.visibleRows(search, expandedIds.toSet()) }
    val listState = rememberLazyListState()
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // With a blank search, the bulk buttons act on every selectable id, including ids in collapsed
    // branches. While searching, they act only on the selectable ids among the rows shown. For
    // example, if rows {a, g} are shown and selectable = {a, b}, this gives {a}.
    val visibleSelectableIds = if (search.isBlank()) index.selectable else rows.map { it.first.id }.toSet() intersect index.selectable
    // Jumps back to the top whenever the search text changes, and also on first composition.
    LaunchedEffect(search) { listState.scrollToItem(0) }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        WidgetTextField(
            value = search,
            onValueChange = { search = it },
            placeholder = stringResource(TextKey.search_options),
            leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(TextKey.selected_options, selected.intersect(index.selectable).size),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Adds the visible ids and keeps every other selection. The button is enabled only
            // while at least one visible id is still unselected.
            TextButton(
                onClick = { onChange(selected + visibleSelectableIds) },
                enabled = visibleSelectableIds.any { it !in selected },
                modifier = Modifier.pointerHoverIcon(icon = PointerIcon.Hand)
            ) {
                Text(stringResource(TextKey.select_all))
            }
            // Removes just the visible ids, so selections hidden by the search stay.
            TextButton(
                onClick = { onChange(selected - visibleSelectableIds) },
                enabled = visibleSelectableIds.any { it in selected },
                modifier = Modifier.pointerHoverIcon(icon = PointerIcon.Hand)
            ) {
                Text(stringResource(TextKey.clear_selection))
            }
        }
        // Shows a message instead of the list when the index yields no rows for the current search
        // and expansion.
        if (rows.isEmpty()) {
            Text(
                text = stringResource(TextKey.no_options),
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height((rows.size * 52).coerceAtMost(320).dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The scrollbar shares listState with the LazyColumn so the two stay in step.
                MyLazyColumnScrollbar(listState)
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Keys are node ids, so rows keep their identity when expanding or filtering
                    // moves them. Ids must be unique among rows, because LazyColumn rejects
                    // duplicate keys.
                    items(rows, key = { it.first.id }) { (node, depth) ->
                        WidgetSelectionTreeRow(
                            node, depth, index, choices, selected, expandedIds, { expandedIds = it },
                            search, rtl, cascade, onChange,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One row of the tree, indented by its depth: a chevron that opens or closes a node with children (off while searching),
 * a three-state box over the ids the node toggles in [choices], and the title. Ticking a fully selected node deselects
 * those ids; otherwise it selects them all, keeping the selections outside them.
 */
@Composable
private fun WidgetSelectionTreeRow(
    node: WidgetSelectionNode,
    depth: Int,
    index: WidgetSelectionIndex,
    choices: Map<String, Set<String>>,
    selected: Set<String>,
    expandedIds: List<String>,
    onExpandedChange: (List<String>) -> Unit,
    search: String,
    rtl: Boolean,
    cascade: Boolean,
    onChange: (Set<String>) -> Unit,
) {
    // choices already holds the ids this node affects with or without cascade.
    val options = choices[node.id].orEmpty()
    val count = options.count { it in selected }
    // Empty options give a count of 0 and match Off first, before the size check could also match.
    // For options {a, b, c} with only a selected, the state is Indeterminate.
    val state = when {
        count == 0 -> ToggleableState.Off
        count == options.size -> ToggleableState.On
        else -> ToggleableState.Indeterminate
    }
    // While searching, every row is drawn open whatever expandedIds holds, and the chevron is
    // disabled.
    val open = search.isNotBlank() || node.id in expandedIds
    Row(
        modifier = Modifier.fillMaxWidth().height(48.dp).padding(start = (depth * 20).dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only nodes with children get a chevron. The others get a 36dp spacer, the same width as
        // the button, so the checkboxes line up.
        if (index.children[node.id].orEmpty().isNotEmpty()) {
            IconButton(
                onClick = { onExpandedChange(if (node.id in expandedIds) expandedIds - node.id else expandedIds + node.id) },
                modifier = Modifier.size(36.dp).pointerHoverIcon(PointerIcon.Hand),
                enabled = search.isBlank(),
            ) {
                Icon(
                    imageVector = if (open) {
                        PhosphorIcons.Regular.CaretDown
                    } else if (rtl) {
                        PhosphorIcons.Regular.CaretLeft
                    } else {
                        PhosphorIcons.Regular.CaretRight
                    },
                    contentDescription = stringResource(if (open) TextKey.collapse_group else TextKey.expand_group, node.title),
                    modifier = Modifier.size(18.dp),
                )
            }
        } else {
            Spacer(Modifier.width(36.dp))
        }
        TriStateCheckbox(
            state = state,
            onClick = if (options.isEmpty()) null else {
                { onChange(if (state == ToggleableState.On) selected - options else selected + options) }
            },
        )
        // Titles stay on one line, taking the remaining width and ending in an ellipsis if too
        // long.
        Text(text = node.title, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
