/*
 * Builds the dashboard navigation graph: one NavHost whose three tab destinations each host a
 * nested nav host, plus flat dashboard screens that all navigate with the same dashboard
 * controller. Business and financial-year values arrive as parameters and are forwarded to the
 * home, business and balance destinations. Callbacks pass through to the nested hosts so the
 * caller can receive their controllers.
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

import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.data.model.isOpeningBalanceEditable
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalDashboardNavController
import com.garvatia.aino.kmp.navigation.BindWebNavigation
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavLayer
import com.garvatia.aino.kmp.ui.screen.dashboard.about.AboutAinoScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.BalanceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.membership.MembershipScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.shareholder.ShareholderScreen

/** Dashboard navigation host with the home, browse and business tabs and the dashboard screens. */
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
    dashboardMenu: (@Composable () -> Unit)? = {}
) {
    // Both locals are bound to the same dashboardNavController, so code below that reads
    // LocalBusinessNavController gets the dashboard controller unless something deeper provides
    // another value.
    CompositionLocalProvider(
        LocalDashboardNavController provides dashboardNavController,
        LocalBusinessNavController provides dashboardNavController
    ) {
    // Starts on HomeTab, and with both transitions set to None every destination change swaps
    // instantly.
    NavHost(
        navController = dashboardNavController,
        startDestination = Routes.HomeTab,
        modifier = Modifier.fillMaxSize(),
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    ) {
        // Home receives the selected year but not the year list or the selection callback.
        composable<Routes.HomeTab> {
            HomeNavHost(
                businessImageUrl = businessImageUrl,
                businessName = businessName,
                onNavControllerChanged = onHomeNavControllerChanged,
                onManualLock = onManualLock,
                selectedFinancialYear = selectedFinancialYear,
                isPasscodeEnabled = isPasscodeEnabled,
                dashboardMenu = dashboardMenu
            )
        }

        composable<Routes.BrowseTab> {
            BrowseNavHost(onNavControllerChanged = onBrowseNavControllerChanged)
        }

        // The only destination given the full year list and onFinancialYearSelected.
        composable<Routes.BusinessTab> {
            BusinessNavHost(
                businessImageUrl = businessImageUrl,
                businessName = businessName,
                financialYear = selectedFinancialYear,
                financialYearList = financialYears,
                onFinancialYearSelected = onFinancialYearSelected,
                onNavControllerChanged = onBusinessNavControllerChanged
            )
        }

        // Called on this same graph builder, so its destinations are navigated by the dashboard
        // controller.
        settingScreen(isNewDesign = true)

        composable<Routes.AboutAino> { AboutAinoScreen(dashboardNavController) }
        composable<Routes.Membership> { MembershipScreen(navController = dashboardNavController) }
        composable<Routes.Shareholder> { ShareholderScreen(navController = dashboardNavController) }
        // The flag is the negation of isOpeningBalanceEditable for the selected year, so an
        // editable year gives false, and no selected year gives null.
        composable<Routes.Balance> {
            BalanceScreen(
                navController = dashboardNavController,
                isOpeningBalanceReadOnly = selectedFinancialYear?.let { !isOpeningBalanceEditable(it) }
            )
        }
    }
    // Runs after the NavHost, still inside the provider, and binds the dashboard controller to the
    // DASHBOARD web navigation layer.
    BindWebNavigation(dashboardNavController, WebNavLayer.DASHBOARD)
    }
}
