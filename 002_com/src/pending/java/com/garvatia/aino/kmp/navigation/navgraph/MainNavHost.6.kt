package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.platform.PreferencesHelper
import org.koin.compose.koinInject

/**
 * Reading this outside the provider below throws. Being static, a new value would recompose the
 * whole subtree, which is acceptable because the controller is remembered.
 */
val LocalMainNavController = staticCompositionLocalOf<NavHostController> { error("mainNavController not found") }

@Composable
fun MainNavHost(
    targetNavController: NavHostController,
    isOptionalUpdateAvailable: Boolean = false,
    onOptionalUpdateClick: () -> Unit = {},
    onManualLock: () -> Unit = {},
    isPasscodeEnabled: Boolean = false
) {
    val mainNavController = rememberNavController()
    val userRepository: UserRepository = koinInject()
    val preferencesHelper: PreferencesHelper = koinInject()
    val webNavigationRequest by WebNavigationRequest.request.collectAsState()
    val context = LocalContext.current
    // Loaded once per composition of this host, with no key, so it is not reloaded on
    // recomposition.
    val currencyNames = remember { loadCurrencyNames(context) }

    CompositionLocalProvider(
        LocalMainNavController provides mainNavController
    ) {
        NavHost(
            navController = mainNavController,
            startDestination = Routes.Splash,
        ) {
            composable<Routes.Splash> { navBackStackEntry ->
                LaunchedEffect(Unit) {
                    // Keyed on Unit, so this runs once while Splash stays composed. It uses the
                    // web navigation request and currency names as they were at that moment, and
                    // later emissions of the request do not re-run it.
                    mainNavController.resolveNavigation(
                        userRepository, preferencesHelper, webNavigationRequest, currencyNames
                    )
                }
                // Desktop shows nothing here, but the navigation above still resolves.
                if (!PlatformShare.isDesktop()) {
                    SplashScreen()
                }
            }
            composable<Routes.Phone> { PhoneScreen() }
            composable<Routes.SignIn> { SignInScreen() }
            composable<Routes.VerifyCode> { VerifyCodeScreen() }
            composable<Routes.SignUp> { SignUpScreen() }
            composable<Routes.ResetPassword> { ResetPasswordScreen() }

            userGraph(
                isOptionalUpdateAvailable = isOptionalUpdateAvailable,
                onOptionalUpdateClick = onOptionalUpdateClick
            )
            dashboardGraph(
                navController = mainNavController,
                onManualLock = onManualLock,
                isPasscodeEnabled = isPasscodeEnabled
            )
        }
    }
}
