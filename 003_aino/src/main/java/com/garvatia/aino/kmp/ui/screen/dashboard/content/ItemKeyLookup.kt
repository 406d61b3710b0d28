/*
 * Maps an index to the key that the given function returns for items[index].
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
