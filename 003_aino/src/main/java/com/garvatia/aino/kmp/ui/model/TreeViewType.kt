/*
 * Enumerates the two tree display choices, TREE and TREE_TABLE.
 */
package com.garvatia.aino.kmp.ui.model

enum class TreeViewType {
    TREE,
    TREE_TABLE,
}
