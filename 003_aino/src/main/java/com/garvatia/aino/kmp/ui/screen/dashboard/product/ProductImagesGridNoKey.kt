/*
 * A key function that returns null for every argument.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

object ProductImagesGridNoKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? = null
}
