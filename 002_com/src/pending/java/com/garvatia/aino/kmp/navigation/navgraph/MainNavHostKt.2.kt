package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.DashboardScreen

/**
 * Both update arguments are passed only to businessScreen.
 */
private fun NavGraphBuilder.userGraph(
    isOptionalUpdateAvailable: Boolean,
    onOptionalUpdateClick: () -> Unit
) {
    // startDestination must name a route registered inside this block, here AddBusiness below, or
    // the graph has no valid start.
    navigation<Graph.User>(
        startDestination = Routes.AddBusiness
    ) {
        businessScreen(
            isOptionalUpdateAvailable = isOptionalUpdateAvailable,
            onOptionalUpdateClick = onOptionalUpdateClick
        )
        // These destinations use the host's default transitions
        composable<Routes.AddBusiness> {

        }
        composable<Routes.ChangeAccountInformation> {

        }
        composable<Routes.ChangePassword> {

        }
        composable<Routes.ChangeMobileNumber> {

        }
        composable<Routes.Profile> {

        }
        composable<Routes.Session> {

        }
        composable<Routes.Subscription> {

        }
        composable<Routes.Backup> {

        }
    }
}

/**
 * Both arguments reach only DashboardScreen.
 */
private fun NavGraphBuilder.dashboardGraph(
    onManualLock: () -> Unit,
    isPasscodeEnabled: Boolean
) {
    navigation<Graph.Dashboard>(
        startDestination = Routes.Dashboard
    ) {
        // The dashboard slides in from the left
        composable<Routes.Dashboard>(
            enterTransition = { enterTransitionLeft },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { exitTransition }
        ) {
            DashboardScreen(
                onManualLock = onManualLock,
                isPasscodeEnabled = isPasscodeEnabled
            )
        }
        // Unlike Dashboard, Accounting enters with enterTransition; exit and pop-enter are None,
        // so the screen underneath stays still while it slides.
        composable<Routes.Accounting>(
            enterTransition = { enterTransition },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { exitTransition }
        ) {

        }
    }
}
