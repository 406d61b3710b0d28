/*
 * Keeps an observable list of open desktop operation windows, giving each new window a rising id
 * and removing windows by that id.
 */
package com.garvatia.aino.kmp.navigation

import androidx.compose.runtime.mutableStateListOf

class DesktopOperationWindowManager {
    val windows = mutableStateListOf<DesktopOperationWindow>()
    private var nextWindowId = 0L

    fun open(route: Routes, screenId: String? = null): Long {
        // Incrementing first makes the first id 1.
        nextWindowId += 1L
        val windowId = nextWindowId
        windows.add(DesktopOperationWindow(id = windowId, initialRoute = route, screenId = screenId))
        return windowId
    }

    fun close(windowId: Long) {
        windows.removeAll { it.id == windowId }
    }
}
