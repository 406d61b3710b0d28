/*
 * Looks up the item at an index and returns its key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

private class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
