package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.navigation.LocalOperationWindowLauncher
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavigationCoordinator
import com.garvatia.aino.kmp.navigation.isWebAuthenticationDestination
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.TokenManager

// Switches to the business requested by a pending web deep link once the session is authenticated.
@Composable
private fun WebBusinessDeepLinkHandler(
    mainNavController: NavHostController,
    currentRoute: Routes?,
    tokenManager: TokenManager,
    userRepository: UserRepository,
    preferencesHelper: PreferencesHelper,
    currencyNames: Map<Currency, String>
) {
    val pendingRequest by WebNavigationCoordinator.request.collectAsState()
    val activeBusinessId by WebNavigationCoordinator.activeBusinessId.collectAsState()
    // Keyed on route and active business as well as the request id, so a request skipped before
    // sign-in or on an auth screen is retried once either changes.
    LaunchedEffect(
        pendingRequest?.id,
        activeBusinessId,
        currentRoute,
    ) {
        val request = pendingRequest ?: return@LaunchedEffect
        val requestedBusinessId = request.businessId ?: return@LaunchedEffect
        if (!request.plan.requiresBusinessContext) return@LaunchedEffect
        // Nothing to do when the requested business is already active, unless the user is still on
        // the business screen.
        if (activeBusinessId == requestedBusinessId && currentRoute != Routes.Business) {
            return@LaunchedEffect
        }
        if (isWebAuthenticationDestination(currentRoute)) return@LaunchedEffect
        if (!tokenManager.hasTokensAsync()) return@LaunchedEffect
        if (!tokenManager.isAuthenticatedSessionAsync()) return@LaunchedEffect

        val businessId = resolveAndApplyWebBusiness(
            request = request,
            userRepository = userRepository,
            preferencesHelper = preferencesHelper,
            currencyNames = currencyNames
        ) ?: return@LaunchedEffect

        // On the business screen only the coordinator is updated here.
        if (currentRoute != Routes.Business) {
            mainNavController.navigate(Routes.NavGraphDashboard) {
                // Inside the dashboard graph it is rebuilt in place; from anywhere else the user
                // graph is cleared so Back cannot return to it.
                if (currentRoute == Routes.Dashboard || currentRoute is Routes.OperationFlow) {
                    popUpTo(Routes.NavGraphDashboard) { inclusive = true }
                } else {
                    popUpTo(Routes.NavGraphUser) { inclusive = true }
                }
                launchSingleTop = true
            }
        }
        WebNavigationCoordinator.onBusinessContextChanged(businessId)
    }
}

// When an operation window launcher is available, the route is opened there and removed from the main back stack.
@Composable
internal fun OperationWindowDestination(
    route: Routes,
    content: @Composable () -> Unit
) {
    val operationWindowLauncher = LocalOperationWindowLauncher.current
    val mainNavController = LocalMainNavController.current
    if (operationWindowLauncher == null) {
        content()
        return
    }

    LaunchedEffect(operationWindowLauncher, route, mainNavController) {
        operationWindowLauncher(route)
        // Drops this placeholder entry, since the route now shows in its own window.
        mainNavController.navigateUp()
    }
}
