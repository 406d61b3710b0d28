/*
 * Maps each list position to a content type, which is always null.
 */
package com.garvatia.aino.kmp.ui.screen.dialog

class ListItemContentType(
    private val items: List<Any>
): (Int) -> Any? {
    override fun invoke(position: Int): Any? {
        val item = items[position]
        return null
    }
}
