/*
 * Describes one desktop window: its id, starting route and optional screen id.
 */
package com.garvatia.aino.kmp.navigation

data class DesktopOperationWindow(
    val id: Long,
    val initialRoute: Routes,
    val screenId: String? = null
)
