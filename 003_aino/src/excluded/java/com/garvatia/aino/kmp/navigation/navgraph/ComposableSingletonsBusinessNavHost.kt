/*
 * Supplies the content lambdas for navigation destinations, each typed as the
 * (AnimatedContentScope, NavBackStackEntry) body that Navigation Compose's composable destinations
 * take. Lambdas for routes with arguments rebuild the typed route from the back stack entry with
 * toRoute and pass its fields to one screen. The rest ignore the entry and show a screen with no
 * arguments. No lambda uses its AnimatedContentScope, and none shares state with another.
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
import com.garvatia.aino.kmp.ui.screen.dashboard.shareholder.ShareholderScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceViewScreen

/**
 * toRoute decodes the entry's stored arguments into a Routes.ProductView, so this lambda must be
 * registered under the destination for that same route class.
 */
internal val productViewEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    val args = backStackEntry.toRoute<Routes.ProductView>()
    ProductViewScreen(productId = args.productId)
}

internal val contactViewEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    val args = backStackEntry.toRoute<Routes.ContactView>()
    ContactViewScreen(contactId = args.contactId)
}

/**
 * The id and the showTransactions flag both come from the same decoded route and reach the screen
 * unchanged.
 */
internal val sourceViewEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    val args = backStackEntry.toRoute<Routes.SourceView>()
    SourceViewScreen(sourceId = args.sourceId, showTransactions = args.showTransactions)
}

/**
 * The product id list and the update-price flag pass through as decoded, with no filtering or
 * defaults added here.
 */
internal val productEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    val args = backStackEntry.toRoute<Routes.Product>()
    ProductScreen(
        productIds = args.productIds,
        openUpdatePrice = args.openUpdatePrice
    )
}

internal val contactEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    ContactScreen()
}

internal val sourceListEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    // A route or source type that cannot be parsed yields a null type
    val args = runCatching {
        backStackEntry.toRoute<Routes.SourceList>()
    }.getOrNull()
    val sourceType = runCatching {
        // SourceType.valueOf accepts only an exact constant name and throws for any other text,
        // such as a raw value in a different letter case. runCatching turns that into null, the
        // same result as when args or its sourceType is null.
        args?.sourceType?.let { raw -> SourceType.valueOf(raw) }
    }.getOrNull()
    SourceScreen(sourceType = sourceType)
}

/**
 * Opens the same source screen as sourceListEntry but passes no sourceType, which leaves that
 * parameter at the screen's own default.
 */
internal val sourceEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    SourceScreen()
}

internal val accountEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    AccountScreen()
}

internal val projectsEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    ProjectScreen()
}

internal val membershipEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    MembershipScreen()
}

internal val shareholderEntry: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { animatedContentScope, backStackEntry ->
    ShareholderScreen()
}
