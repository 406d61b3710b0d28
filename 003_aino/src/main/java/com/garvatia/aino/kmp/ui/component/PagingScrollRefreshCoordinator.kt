package com.garvatia.aino.kmp.ui.component

object PagingScrollRefreshCoordinator {
    private val listeners = linkedSetOf<() -> Unit>()

    /**
     * The returned function removes this listener. The linked set keeps registration order and
     * stores a repeated instance only once.
     */
    fun register(listener: () -> Unit): () -> Unit {
        listeners += listener
        return { listeners -= listener }
    }

    // Invokes every registered listener; iterates a copy so listeners may unregister themselves.
    fun captureBeforeRefresh() {
        listeners.toList().forEach { it() }
    }
}
