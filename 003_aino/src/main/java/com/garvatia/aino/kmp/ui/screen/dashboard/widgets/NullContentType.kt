/*
 * Supplies a content-type function that returns null for every item.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

private object NullContentType : (Any?) -> Nothing? {
        override fun invoke(item: Any?): Nothing? = null
}
