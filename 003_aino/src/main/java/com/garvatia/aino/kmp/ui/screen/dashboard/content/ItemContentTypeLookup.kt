/*
 * Turns a per-item content-type function into a per-index one; an out-of-range index throws.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
