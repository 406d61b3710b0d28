/*
 * Carries out a pending web navigation request that needs authentication. When the plan also needs
 * a business context, it resolves and applies the business first, then reports the new id to
 * WebNavigationCoordinator. It returns true only once navigation to the plan's main route is
 * issued.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavigationCoordinator
import com.garvatia.aino.kmp.navigation.WebNavigationRequest
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun resolveWebBusinessNavigation(
    userRepository: UserRepository,
    preferencesHelper: PreferencesHelper,
    currencyNames: Map<Currency, String>,
    mainNavController: NavHostController,
    webNavigationRequest: State<WebNavigationRequest?>
): Boolean {
    val request = webNavigationRequest.value ?: return false
    // Requests without authentication are left alone and report false.
    if (!request.plan.requiresAuthentication) return false

    if (request.plan.requiresBusinessContext) {
        val resolvedBusinessId = resolveAndApplyWebBusiness(
            request,
            userRepository,
            preferencesHelper,
            currencyNames
        ) ?: return false
        WebNavigationCoordinator.onBusinessContextChanged(resolvedBusinessId)
    }

    mainNavController.navigate(request.plan.main) {
        // Popping Splash inclusively drops the splash screen from the back stack.
        popUpTo(Routes.Splash) { inclusive = true }
        launchSingleTop = true
    }
    return true
}
