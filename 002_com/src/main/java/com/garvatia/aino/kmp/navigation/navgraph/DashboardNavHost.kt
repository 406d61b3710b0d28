/*
 * Builds the dashboard's top-level navigation graph: the home, browse and business tabs, each with
 * its own nested host, plus full-screen destinations stacked above them. The caller owns the
 * dashboard controller, and this code exposes it through composition locals. Each nested host
 * reports its own controller back through a callback. Once the graph is declared, the same
 * controller is tied to the web navigation layer for the dashboard.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalDashboardNavController
import com.garvatia.aino.kmp.navigation.BindWebNavigation
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavLayer
import com.garvatia.aino.kmp.ui.screen.business.BackupScreen
import com.garvatia.aino.kmp.ui.screen.business.SubscriptionScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.about.AboutAinoScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.membership.MembershipScreen

/**
 * The defaults only hold when a caller leaves a parameter out. The child hosts take non-null
 * values, so a null text reaches them as "", a null callback as a no-op, and the controller
 * callbacks hear only of live controllers (the children report null when they leave).
 */
@Composable
fun DashboardNavHost(
    dashboardNavController: NavHostController,
    businessImageUrl: String? = "",
    businessName: String? = "",
    selectedFinancialYear: FinancialYearItemResponse? = null,
    financialYears: List<FinancialYearItemResponse>? = emptyList(),
    onFinancialYearSelected: ((FinancialYearItemResponse) -> Unit)? = {},
    onHomeNavControllerChanged: ((NavHostController) -> Unit)? = {},
    onBrowseNavControllerChanged: ((NavHostController) -> Unit)? = {},
    onBusinessNavControllerChanged: ((NavHostController) -> Unit)? = {},
    onManualLock: (() -> Unit)? = {},
    isPasscodeEnabled: Boolean = false,
    dashboardMenu: (@Composable () -> Unit)? = {},
) {
    // Both locals get the dashboard controller. A screen in this graph that reads the business
    // local therefore navigates this graph's back stack.
    CompositionLocalProvider(
        LocalDashboardNavController provides dashboardNavController,
        LocalBusinessNavController provides dashboardNavController,
    ) {
        // Home is the first entry on the stack. Both transitions are None, so switching tabs or
        // pushing a screen swaps content with no animation.
        NavHost(
            navController = dashboardNavController,
            startDestination = Routes.HomeTab,
            modifier = Modifier.fillMaxSize(),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
        ) {

            // Home gets non-null fallbacks for the business text, so a null image URL or name
            // arrives as "".
            composable<Routes.HomeTab> {
                HomeNavHost(
                    businessImageUrl = businessImageUrl ?: "",
                    businessName = businessName ?: "",
                    onNavControllerChanged = { controller ->
                        controller?.let { onHomeNavControllerChanged?.invoke(it) }
                    },
                    onManualLock = onManualLock ?: {},
                    selectedFinancialYear = selectedFinancialYear,
                    isPasscodeEnabled = isPasscodeEnabled,
                    dashboardMenu = dashboardMenu ?: {},
                )
            }

            // Browse takes only the controller callback and none of the business or financial-year
            // state.
            composable<Routes.BrowseTab> {
                BrowseNavHost(
                    onNavControllerChanged = { controller ->
                        controller?.let { onBrowseNavControllerChanged?.invoke(it) }
                    }
                )
            }

            // Unlike home, the business host gets the image URL, name and year list as given, null
            // included. Only the selection callback falls back to a no-op.
            composable<Routes.BusinessTab> {
                BusinessNavHost(
                    businessImageUrl = businessImageUrl,
                    businessName = businessName,
                    selectedFinancialYear = selectedFinancialYear,
                    financialYears = financialYears,
                    onFinancialYearSelected = onFinancialYearSelected ?: {},
                    onNavControllerChanged = { controller ->
                        controller?.let { onBusinessNavControllerChanged?.invoke(it) }
                    },
                )
            }

            // Declares the settings destination on this graph with its back button shown.
            settingScreen(
                showBackButton = true
            )
            composable<Routes.AboutAino> {
                AboutAinoScreen(
                    navController = dashboardNavController,
                )
            }

            // The new-entry menu's subscription and backups, opened from a tab other than home.
            composable<Routes.Subscription> { SubscriptionScreen(navController = dashboardNavController) }
            // The business id comes from the typed route's arguments, so every navigation to
            // Backup must carry one.
            composable<Routes.Backup> { BackupScreen(businessId = it.toRoute<Routes.Backup>().businessId, mainNavController = dashboardNavController) }

            // Membership's business-controller parameter also gets the dashboard controller.
            composable<Routes.Membership> {
                MembershipScreen(
                    businessNavController = dashboardNavController,
                )
            }

            // Opening-balance destinations share the dashboard controller and the selected year,
            // which may be null.
            openingBalanceDestinations(
                navController = dashboardNavController,
                selectedFinancialYear = selectedFinancialYear,
            )
        }

        // Runs inside the provider once the NavHost is set up, binding the dashboard controller
        // under the DASHBOARD layer.
        BindWebNavigation(dashboardNavController, WebNavLayer.DASHBOARD)
    }
}
