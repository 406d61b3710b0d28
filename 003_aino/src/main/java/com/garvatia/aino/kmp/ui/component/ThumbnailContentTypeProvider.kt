/*
 * Gives every thumbnail a null content type after indexing items, which throws when out of range.
 */
package com.garvatia.aino.kmp.ui.component

internal class ThumbnailContentTypeProvider(private val items: List<Any>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
