/*
 * Turns an index-and-item key function into a position-only lookup over the held list.
 */
package com.garvatia.aino.kmp.ui.screen.dialog

class ListItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any>,
):  (Int) -> Any {
    override fun invoke(position: Int): Any {
        return key(position, items[position])
    }
}
