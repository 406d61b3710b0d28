/*
 * Visible lazy items plus whether a scroll is in progress.
 */
package com.garvatia.aino.kmp.ui.component

private data class PagingViewport(
    val items: List<VisiblePagingItem>,
    val scrolling: Boolean,
)
