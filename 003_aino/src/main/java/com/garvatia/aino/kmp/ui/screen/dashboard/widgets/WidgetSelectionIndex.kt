/*
 * Indexes a flat node list by id and parent so the tree can be shown as indented rows. Subtree
 * sets are precomputed at construction; visibleRows walks depth-first from roots, following the
 * expanded set or, while searching, matches plus their ancestors and subtrees.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

/** Hierarchy-preserving, cycle-safe selection and descendant lookup. */
class WidgetSelectionIndex(nodes: List<WidgetSelectionNode>) {
    val byId = nodes.associateBy { it.id }
    val children = nodes.groupBy { it.parentId }
    /**
     * Nodes whose parent is absent from the list become roots.
     */
    val roots = nodes.filter { it.parentId == null || !byId.containsKey(it.parentId) }
    val selectable = nodes.filter { it.selectable }.map { it.id }.toSet()
    val descendants = mutableMapOf<String, Set<String>>()

    init { nodes.forEach { collect(it.id, emptySet()) } }
    fun visibleRows(search: String, expanded: Set<String>): List<Pair<WidgetSelectionNode,Int>> {
        val visible = mutableSetOf<String>()
        if (search.isNotBlank()) byId.values.filter { it.title.contains(search.trim(), true) }.forEach { match ->
            visible += descendants[match.id].orEmpty(); var parent = match.parentId; val seen = mutableSetOf<String>()
            while (parent != null && seen.add(parent)) { visible += parent; parent = byId[parent]?.parentId }
        }
        val result = mutableListOf<Pair<WidgetSelectionNode,Int>>(); val seen = mutableSetOf<String>()
        fun add(node: WidgetSelectionNode, depth: Int) {
            // Skips nodes already emitted and, while searching, nodes outside the visible set.
            if (!seen.add(node.id) || (search.isNotBlank() && node.id !in visible)) return
            // Searching ignores expansion, so matched branches open fully.
            result += node to depth; if (search.isBlank() && node.id !in expanded) return
            children[node.id].orEmpty().forEach { add(it, depth + 1) }
        }
        roots.forEach { add(it, 0) }
        return result
    }
    private fun collect(id: String, visiting: Set<String>): Set<String> {
        // Memoized result first; a node already on the current path yields empty, cutting cycles.
        descendants[id]?.let { return it } ; if (id in visiting) return emptySet()
        return (setOf(id) + children[id].orEmpty().flatMap { collect(it.id, visiting + id) }).also { descendants[id] = it }
    }
}
