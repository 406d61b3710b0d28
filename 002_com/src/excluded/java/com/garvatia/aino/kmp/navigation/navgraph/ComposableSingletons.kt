/*
 * Holds the content lambdas for navigation destinations. Each one has the receiver and parameter
 * shape that the navigation-compose composable destination builder takes. Lambdas for screens
 * without arguments ignore the back stack entry. The others decode the entry into its typed route
 * with toRoute and pass that route's fields to the screen as parameters, so each route class must
 * match the destination it is registered under.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.account.AccountScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.membership.MembershipScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.projects.ProjectScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceViewScreen

/**
 * As vals of an object, each lambda is created once, when the object is first used, and the same
 * instance is then reused wherever the destination is referenced. Being internal, they are visible
 * only inside this module.
 */
object ComposableSingletons {

    // MembershipScreen destination
    internal val membershipDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            MembershipScreen()
        }

    // ProjectScreen destination
    internal val projectsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            ProjectScreen()
        }

    // AccountScreen destination
    internal val accountDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            AccountScreen()
        }

    // SourceScreen destination without a source type
    internal val allSourcesDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            SourceScreen()
        }

    // SourceScreen destination filtered by source type
    internal val sourceListDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            // An unreadable route or unknown source type is passed on as null
            SourceScreen(
                sourceType = runCatching {
                    // Both toRoute and valueOf can throw here. valueOf needs the exact,
                    // case-sensitive name of a SourceType constant, so a lowercase or misspelled
                    // name in the route also ends up as null. Because runCatching catches any
                    // Throwable, a failure while decoding the route gives null instead of crashing
                    // the destination.
                    SourceType.valueOf(backStackEntry.toRoute<Routes.SourceList>().sourceType)
                }.getOrNull()
            )
        }

    // ContactScreen destination
    internal val contactListDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            ContactScreen()
        }

    // ProductScreen destination
    internal val productListDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.Product>()
            ProductScreen(
                productIds = route.productIds,
                openUpdatePrice = route.openUpdatePrice,
            )
        }

    // SourceViewScreen destination
    internal val sourceViewDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.SourceView>()
            SourceViewScreen(
                sourceId = route.sourceId,
                showTransactions = route.showTransactions
            )
        }

    // ContactViewScreen destination
    internal val contactViewDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.ContactView>()
            ContactViewScreen(contactId = route.contactId)
        }

    // ProductViewScreen destination
    internal val productViewDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.ProductView>()
            ProductViewScreen(productId = route.productId)
        }
}
