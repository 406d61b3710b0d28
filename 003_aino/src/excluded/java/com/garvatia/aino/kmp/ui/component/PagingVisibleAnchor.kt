/*
 * One saved visible item: its key, pixel offset and display index.
 */
package com.garvatia.aino.kmp.ui.component

data class PagingVisibleAnchor(
    val key: Any,
    val offset: Int,
    val displayIndex: Int,
)
