/*
 * Builds the home tab's own navigation graph in Compose and decides whether dashboard navigation
 * runs in it or in the app's main controller. HomeNavHost creates a separate controller and
 * reports it to the caller while it is in composition. It provides that controller under four
 * composition locals, so screens asking for the home, browse, business or dashboard controller all
 * get the same instance. The graph starts at the home tab and adds the dashboard destinations
 * through dashboardHomeDestinations. Widget taps on the home tab go through
 * navigateDashboardRoute, which picks the controller whose graph holds the route.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalDashboardNavController
import com.garvatia.aino.kmp.LocalHomeNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.BindWebNavigation
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavLayer
import com.garvatia.aino.kmp.ui.screen.dashboard.about.AboutAinoScreen
import com.garvatia.aino.kmp.ui.screen.business.BackupScreen
import com.garvatia.aino.kmp.ui.screen.business.SubscriptionScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.tabs.BrowseTabScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.tabs.HomeTabScreen

@Composable
fun HomeNavHost(
    businessImageUrl: String = "",
    businessName: String = "",
    onNavControllerChanged: (NavHostController?) -> Unit = {},
    onManualLock: () -> Unit = {},
    selectedFinancialYear: FinancialYearItemResponse? = null,
    isPasscodeEnabled: Boolean = false,
    dashboardMenu: @Composable () -> Unit = {}
) {
    // Read here so the home tab can still reach the root controller for routes this graph does not
    // register.
    val rootMainNavController = LocalMainNavController.current
    val homeNavController = rememberNavController()
    // Keyed on the controller, so the caller is told once per controller instance and gets null
    // when the host leaves composition, rather than keeping a stale controller.
    DisposableEffect(homeNavController) {
        onNavControllerChanged(homeNavController)
        onDispose { onNavControllerChanged(null) }
    }

    CompositionLocalProvider(
        LocalHomeNavController provides homeNavController,
        LocalBrowseNavController provides homeNavController,
        LocalBusinessNavController provides homeNavController,
        LocalDashboardNavController provides homeNavController,
    ) {
        // Both transitions are None, so moving between destinations in this graph is not animated.
        NavHost(
            navController = homeNavController,
            startDestination = Routes.HomeTab,
            modifier = Modifier.fillMaxSize(),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None }
        ) {

            composable<Routes.HomeTab> {
                HomeTabScreen(
                    businessImageUrl = businessImageUrl,
                    businessName = businessName,
                    mainNavController = rootMainNavController,
                    onManualLock = onManualLock,
                    onWidgetNavigate = { route ->
                        navigateDashboardRoute(
                            route = route,
                            homeNavController = homeNavController,
                            mainNavController = rootMainNavController,
                        )
                    },
                    isPasscodeEnabled = isPasscodeEnabled,
                    dashboardMenu = dashboardMenu
                )
            }

            dashboardHomeDestinations(
                homeNavController = homeNavController,
                selectedFinancialYear = selectedFinancialYear,
            )
        }

        // Binds this controller to web navigation under the HOME layer.
        BindWebNavigation(homeNavController, WebNavLayer.HOME)
    }
}

// Routes missing from the home graph are handled by the main controller.
fun navigateDashboardRoute(
    route: Routes,
    homeNavController: NavHostController,
    mainNavController: NavHostController,
) {
    // Only the graph's top-level nodes are checked, by route class. For example, Routes.Backup
    // goes to the home controller because dashboardHomeDestinations registers it. A route with no
    // matching node here falls through to the main controller.
    val controller = if (homeNavController.graph.any { it.hasRoute(route::class) }) {
        homeNavController
    } else {
        mainNavController
    }
    // launchSingleTop keeps a repeated tap from pushing a second copy when that route is already
    // on top of the chosen controller's stack.
    controller.navigate(route) {
        launchSingleTop = true
    }
}

/**
 * Screens here get the home controller, so Backup and AboutAino navigate within this graph rather
 * than the main one.
 */
fun NavGraphBuilder.dashboardHomeDestinations(
    homeNavController: NavHostController,
    selectedFinancialYear: FinancialYearItemResponse?,
) {
    browseDestinations(homeNavController, selectedFinancialYear)
    businessListDestinations()
    composable<Routes.BrowseTab> { BrowseTabScreen() }
    composable<Routes.Subscription> { SubscriptionScreen() }
    // businessId is read from the typed route's arguments, and Backup receives the home controller
    // through its mainNavController parameter.
    composable<Routes.Backup> { BackupScreen(businessId = it.toRoute<Routes.Backup>().businessId, mainNavController = homeNavController) }
    composable<Routes.AboutAino> { AboutAinoScreen(homeNavController) }
}
