/*
 * Renders a small button that expands or collapses one selection node by toggling its id in a
 * shared list of expanded ids. The caret icon and its spoken label follow the open flag given by
 * the caller, not the list itself.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CaretDown
import com.adamglin.phosphoricons.regular.CaretLeft
import com.adamglin.phosphoricons.regular.CaretRight
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun ExpandButton(
    expandedIds: MutableState<List<String>>,
    node: WidgetSelectionNode,
    search: MutableState<String>,
    open: Boolean,
    rtl: Boolean,
) {
    // Adds or removes the node's id from the expanded set.
    val toggle =
        remember(expandedIds, node) {
            {
                // Read at click time, so the remembered lambda always acts on the latest list
                // rather than on one captured when it was made.
                val current = expandedIds.value
                expandedIds.value =
                    if (current.contains(node.id)) {
                        // List minus drops only the first match, e.g. [a, b] minus a gives [b].
                        current - node.id
                    } else {
                        // Appends, so [b] plus a gives [b, a].
                        current + node.id
                    }
            }
        }
    // Expanding is disabled while a search filter is active.
    IconButton(
        onClick = toggle,
        modifier = Modifier.size(36.dp).pointerHoverIcon(PointerIcon.Hand),
        enabled = search.value.isBlank(),
    ) {
        Icon(
            imageVector =
                if (open) {
                    // Closed, the caret points left in right-to-left layouts and right otherwise.
                    PhosphorIcons.Regular.CaretDown
                } else if (rtl) {
                    PhosphorIcons.Regular.CaretLeft
                } else {
                    PhosphorIcons.Regular.CaretRight
                },
            contentDescription =
                if (open) {
                    // The label includes the node's title so each group's button can be told
                    // apart.
                    stringResource(TextKey.collapse_group, node.title)
                } else {
                    stringResource(TextKey.expand_group, node.title)
                },
            modifier = Modifier.size(18.dp),
        )
    }
}
