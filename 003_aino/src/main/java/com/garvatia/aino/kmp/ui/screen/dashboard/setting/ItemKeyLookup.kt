/*
 * Turns a per-item key function into an index lookup over a list.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
