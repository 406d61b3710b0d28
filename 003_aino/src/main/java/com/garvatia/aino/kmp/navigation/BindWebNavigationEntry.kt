/*
 * Forwards a back stack entry's route to the web coordinator for its layer, skipping dialog
 * destinations and entries that map to no route.
 */
package com.garvatia.aino.kmp.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.DialogNavigator

internal suspend fun bindWebNavigationEntry(entry: NavBackStackEntry, layer: WebNavLayer) {
    if (entry.destination is DialogNavigator.Destination) return
    entry.toAinoRouteOrNull()?.let { route ->
        WebNavigationCoordinator.onRouteChanged(layer, route)
    }
}
