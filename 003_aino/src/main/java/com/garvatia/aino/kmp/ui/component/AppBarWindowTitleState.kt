/*
 * Keeps titles reported by several owners and exposes, as observable state, the most recently
 * registered non-blank one, or an empty string if there is none. Both update and remove recompute
 * it, and an updating owner keeps its list position.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

internal class AppBarWindowTitleState {
    /**
     * Only title is snapshot state; this list is plain, so changes to it reach readers only
     * through updateTitle.
     */
    private val registrations = mutableListOf<Pair<Any, String>>()

    var title by mutableStateOf("")
        private set

    internal fun update(owner: Any, title: String) {
        // Owners match by identity, not equals, so two equal but distinct owners get separate
        // entries.
        val index = registrations.indexOfFirst { (registeredOwner, _) -> registeredOwner === owner }
        if (index >= 0) {
            registrations[index] = owner to title
        } else {
            registrations += owner to title
        }
        updateTitle()
    }

    internal fun remove(owner: Any) {
        registrations.removeAll { (registeredOwner, _) -> registeredOwner === owner }
        updateTitle()
    }

    private fun updateTitle() {
        // Example: A registers "Home" and B registers "", giving "Home"; B updates to "Detail",
        // giving "Detail"; removing B gives "Home" again.
        title = registrations.lastOrNull { (_, title) -> title.isNotBlank() }?.second.orEmpty()
    }
}

/**
 * The window title state that AppBar reports its title to; null where no window provides one.
 */
internal val LocalAppBarWindowTitleState = staticCompositionLocalOf<AppBarWindowTitleState?> { null }
