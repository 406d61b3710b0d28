/*
 * A key function that ignores its item and always returns null.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
