package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

/** Maps a grid index to the key of the item at that index. */
private class DashboardShortcutItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any by { index -> key(items[index]) }
