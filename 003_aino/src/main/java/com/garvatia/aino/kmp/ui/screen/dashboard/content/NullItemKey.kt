/*
 * Key function that returns null for every item, whatever it is.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
