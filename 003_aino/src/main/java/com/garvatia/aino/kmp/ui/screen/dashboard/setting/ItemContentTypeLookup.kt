/*
 * Turns a per-item content-type function into an index lookup over a list.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
