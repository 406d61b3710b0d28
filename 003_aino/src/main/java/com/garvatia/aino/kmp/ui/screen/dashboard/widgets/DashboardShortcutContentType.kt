package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

/** Maps a grid index to the content type of the item at that index. */
private class DashboardShortcutContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index -> contentType(items[index]) }
