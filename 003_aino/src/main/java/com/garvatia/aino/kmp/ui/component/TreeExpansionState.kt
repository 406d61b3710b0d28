/*
 * Holds the ids of expanded tree nodes, with a separate list for nodes opened by a search.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Stable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.Node

@Stable
class TreeExpansionState(
    val expandedItems: SnapshotStateList<Long>,
    val searchExpandedItems: SnapshotStateList<Long>,
) {
    internal fun <T : Node<T>> updateSearchMatches(nodes: List<T>, query: String) {
        // The list is cleared before the blank check, so a blank query closes every node it had
        // opened.
        searchExpandedItems.clear()
        if (query.isBlank()) return

        searchExpandedItems.addAll(treeSearchAncestorIds(nodes, query))
    }
}
