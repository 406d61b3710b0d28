package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

/**
 * Maps every item to null, whatever argument it receives.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? =
        null

}
