/*
 * Holds fixed composable lambdas used as navigation destination content: one draws nothing, and
 * three render screens, two of which read a businessId from the entry's typed route.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.business.BackupScreen
import com.garvatia.aino.kmp.ui.screen.business.BusinessSubscriptionScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.tabs.BrowseTabScreen

internal object ComposableSingletonsHomeNavHost {
    // Content that renders nothing
    val emptyContent: @Composable () -> Unit = {}

    /**
     * Ignores the back stack entry and always passes true to BrowseTabScreen.
     */
    val browseTabContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        BrowseTabScreen(true)
    }

    /**
     * toRoute decodes the entry's arguments into Routes.Subscription, whose businessId picks the
     * subscription shown.
     */
    val subscriptionContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        BusinessSubscriptionScreen(businessId = entry.toRoute<Routes.Subscription>().businessId)
    }

    /**
     * Decodes the entry as Routes.Backup and passes its businessId.
     */
    val backupContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        BackupScreen(entry.toRoute<Routes.Backup>().businessId)
    }
}
