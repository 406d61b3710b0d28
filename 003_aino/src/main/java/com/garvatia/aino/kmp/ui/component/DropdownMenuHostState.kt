package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds at most one hosted menu; readers recompose whenever it changes.
 */
internal class DropdownMenuHostState {
    var menu: HostedDropdownMenu? by mutableStateOf(null)

    // A collapsed menu is only published when it belongs to the current owner.
    fun publish(entry: HostedDropdownMenu, expanded: Boolean) {
        if (expanded || menu?.owner === entry.owner) menu = entry
    }

    /**
     * The identity check stops a stale owner from clearing another owner's menu.
     */
    fun remove(owner: Any) {
        if (menu?.owner === owner) menu = null
    }
}
