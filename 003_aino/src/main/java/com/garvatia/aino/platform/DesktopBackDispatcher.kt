/*
 * Keeps a stack of back handlers: register appends one and returns a lambda that removes it, and
 * dispatchBack runs the newest enabled handler.
 */
package com.garvatia.aino.platform

class DesktopBackDispatcher {
    private val callbacks = mutableListOf<Callback>()

    fun register(isEnabled: () -> Boolean, onBack: () -> Unit): () -> Unit {
        val callback = Callback(isEnabled, onBack)
        callbacks.add(callback)
        return { callbacks.remove(callback) }
    }

    fun dispatchBack(): Boolean {
        val callback = callbacks.lastOrNull { it.isEnabled() }
        callback?.onBack?.invoke()
        // Returns true whenever any handler is still registered, even if none was enabled or
        // invoked.
        return callbacks.isNotEmpty()
    }

    private data class Callback(
        val isEnabled: () -> Boolean,
        val onBack: () -> Unit,
    )
}
