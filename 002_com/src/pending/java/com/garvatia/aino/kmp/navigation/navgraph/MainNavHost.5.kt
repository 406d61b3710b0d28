package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavigationRequest
import com.garvatia.aino.kmp.ui.screen.other.SplashScreen
import com.garvatia.aino.platform.PreferencesHelper

fun NavGraphBuilder.businessScreen(
    isOptionalUpdateAvailable: Boolean = false,
    onOptionalUpdateClick: () -> Unit = {}
) {
    // Both arguments are captured when this builder runs, so changing them has effect only once
    // the graph is built again.
    composable<Routes.Business> {
        BusinessScreen(
            isOptionalUpdateAvailable = isOptionalUpdateAvailable,
            onOptionalUpdateClick = onOptionalUpdateClick
        )
    }
}

fun NavGraphBuilder.settingScreen(
    showBackButton: Boolean
) {
    // showBackButton is fixed when the graph is built. The other settings routes below take no
    // arguments.
    composable<Routes.Setting> {
        SettingScreen(
            showBackButton = showBackButton
        )
    }

    composable<Routes.NotificationSetting> { NotificationSettingScreen() }
    composable<Routes.FinancialSetting> { FinancialSettingScreen() }
    composable<Routes.CloseFinancialYear> { CloseFinancialYearScreen() }
    composable<Routes.PrinterSetting> { PrinterSettingScreen() }
    composable<Routes.PrintSetting> { PrintSettingScreen() }
    composable<Routes.AppearanceSetting> { AppearanceSettingScreen() }
    composable<Routes.SecurityLockSetting> { SecurityLockSettingScreen() }
}

/**
 * Called during composition, this read subscribes the caller to later changes of the State.
 */
private fun readDeepLinkRequest(request: State<WebNavigationRequest?>): WebNavigationRequest? {
    return request.value
}

private fun readActiveBusinessId(activeBusinessId: State<Long?>): Long? {
    return activeBusinessId.value
}

private fun readCurrentMainEntry(currentMainEntry: State<NavBackStackEntry?>): NavBackStackEntry? {
    return currentMainEntry.value
}

internal fun readWebNavigationRequest(webNavigationRequest: State<WebNavigationRequest?>): WebNavigationRequest? {
    return webNavigationRequest.value
}

internal fun readActiveWebBusinessId(activeWebBusinessId: State<Long?>): Long? {
    return activeWebBusinessId.value
}

private fun readPendingRequest(pendingRequest: State<WebNavigationRequest?>): WebNavigationRequest? {
    return pendingRequest.value
}

@Composable
private fun dialogRouteSurfaceContent(
    content: @Composable () -> Unit
) {
    // The content is invoked as is, with no surface or padding around it.
    content()
}

/**
 * Always None, whatever the scope, so these route changes are not animated.
 */
private fun noEnterTransition(scope: AnimatedContentTransitionScope<*>): EnterTransition {
    return EnterTransition.None
}

private fun noExitTransition(scope: AnimatedContentTransitionScope<*>): ExitTransition {
    return ExitTransition.None
}

@Composable
private fun mainSplashContent(
    userRepository: UserRepository,
    preferencesHelper: PreferencesHelper,
    webNavigationRequestState: State<WebNavigationRequest?>,
    currencyNames: Map<*, *>,
    mainNavController: NavHostController,
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
) {
    // Reading the State here during composition means a new request recomposes the splash. A null
    // request or null plan counts as not authenticated.
    val request = readWebNavigationRequest(webNavigationRequestState)
    SplashScreen(
        isAuthenticated = request?.plan?.requiresAuthentication ?: false,
        // The task is rebuilt only when one of its inputs changes
        onTaskDone = remember(
            webNavigationRequestState,
            userRepository,
            preferencesHelper,
            currencyNames,
            mainNavController,
        ) {
            // The State holder is passed, not its current value, so a changed request does not
            // rebuild this lambda. The remember keys stay the same, and the task gets the same
            // holder.
            suspend {
                mainNavHostAction(
                    userRepository = userRepository,
                    preferencesHelper = preferencesHelper,
                    currencyNames = currencyNames,
                    mainNavController = mainNavController,
                    webNavigationRequestState = webNavigationRequestState,
                )
            }
        }
    )
}
