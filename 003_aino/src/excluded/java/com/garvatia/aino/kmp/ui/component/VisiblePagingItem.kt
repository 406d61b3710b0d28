/*
 * Pairs a visible paging item's key with its index and offset.
 */
package com.garvatia.aino.kmp.ui.component

private data class VisiblePagingItem(
    val key: Any,
    val index: Int,
    val offset: Int,
)
