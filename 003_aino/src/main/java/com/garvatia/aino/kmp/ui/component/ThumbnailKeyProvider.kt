/*
 * Derives each thumbnail's key by passing its index and items[index] to the key function.
 */
package com.garvatia.aino.kmp.ui.component

internal class ThumbnailKeyProvider(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
