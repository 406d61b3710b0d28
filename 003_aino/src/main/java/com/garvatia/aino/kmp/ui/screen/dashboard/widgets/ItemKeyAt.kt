package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

// Resolves the grid item key for the item at the given index.
private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    /**
     * The key must be non-null; an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
