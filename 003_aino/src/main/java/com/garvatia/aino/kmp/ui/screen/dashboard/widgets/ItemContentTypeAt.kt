package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

// Resolves the content type for the item at the given index.
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * Unlike the key in ItemKeyAt, a null content type is allowed.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
