/*
 * Provides a no-op browser history: unsupported, path always "/", and listener removal does
 * nothing.
 */
package com.garvatia.aino.kmp.navigation

internal object WebBrowserHistory {
    val isSupported: Boolean = false

    fun currentPath(): String = "/"

    fun push(path: String) = Unit

    fun replace(path: String) = Unit

    fun addPopStateListener(listener: (String) -> Unit): () -> Unit = {}
}
