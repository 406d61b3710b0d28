package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

/** Default content type for the shortcut grid items: always `null`. */
private object DashboardShortcutNoKey : (Any?) -> Any? {
    /**
     * One shared value for every item puts all cells in a single content type.
     */
    override fun invoke(item: Any?): Any? = null
}
