package com.garvatia.aino.kmp.navigation.navgraph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.navigation
import com.garvatia.aino.kmp.navigation.Routes

fun NavGraphBuilder.userGraph(
    isOptionalUpdateAvailable: Boolean = false,
    onOptionalUpdateClick: () -> Unit = {},
) {
    // Entering this graph always lands on Business; privacy policy and terms open only by
    // navigating from within it.
    navigation<Routes.NavGraphUser>(startDestination = Routes.Business) {
        businessScreen(
            isOptionalUpdateAvailable = isOptionalUpdateAvailable,
            onBusinessClick = onOptionalUpdateClick
        )

        privacyPolicyScreen()

        termsAndConditionsScreen()
    }
}

fun NavGraphBuilder.dashboardGraph(
    navController: NavHostController,
    onManualLock: () -> Unit = {},
    isPasscodeEnabled: Boolean = false,
) {
    // Dashboard is both the start and the sole destination of this graph.
    navigation<Routes.NavGraphDashboard>(
        startDestination = Routes.Dashboard
    ) {
        dashboardScreen(
            navController = navController,
            onManualLock = onManualLock,
            isPasscodeEnabled = isPasscodeEnabled
        )
    }
}
