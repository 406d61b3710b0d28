package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.navigation.WebNavigationCoordinator
import com.garvatia.aino.kmp.navigation.WebNavigationLifecycle
import com.garvatia.aino.kmp.navigation.isWebAuthenticationDestination
import com.garvatia.aino.kmp.navigation.shouldHideIntermediateDestination
import com.garvatia.aino.kmp.navigation.toAinoRouteOrNull
import com.garvatia.aino.kmp.notifications.NotificationBusinessLinks
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.currencyNameList
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.TokenManager
import io.ktor.client.HttpClient
import org.koin.compose.koinInject

// Top-level composable that wires the navigation controller, the snackbar and payment messages,
// the web navigation state and the deep link handling, then provides the navigation controllers
// to the main content.
@Composable
fun MainNavHost(
    onManualLock: (() -> Unit)? = {},
    isPasscodeEnabled: Boolean = false,
    isOptionalUpdateAvailable: Boolean = false,
    onOptionalUpdateClick: (() -> Unit)? = {},
    httpClient: HttpClient? = koinInject(),
    tokenManager: TokenManager? = koinInject(),
    userApiService: UserApiService? = koinInject(),
    userRepository: UserRepository? = koinInject(),
    preferencesHelper: PreferencesHelper? = koinInject(),
    screenHelper: ScreenHelper? = koinInject(),
) {
    val mainNavController = rememberNavController()
    val snackBarHostState = LocalSnackBarHostState.current
    // Both messages are resolved here and passed down as plain strings.
    val paymentSuccessfulMessage = stringResource(TextKey.payment_completed)
    val paymentFailedMessage = stringResource(TextKey.payment_failed)

    WebNavigationLifecycle()

    // Null while the back stack has no entry or the entry maps to no known route; reading .value
    // here recomposes this function on every navigation.
    val currentMainRoute = mainNavController.currentBackStackEntryAsState().value?.toAinoRouteOrNull()
    val webNavigationRequest by WebNavigationCoordinator.request.collectAsState()
    val activeWebBusinessId by WebNavigationCoordinator.activeBusinessId.collectAsState()
    // Built once and handed to both link handlers and the content, so all of them resolve currency
    // names from the same list.
    val currencyNames = currencyNameList()
    // The "== true" makes the result false when there is no pending web navigation request, rather
    // than null.
    val shouldHideIntermediateWebDestination =
        webNavigationRequest?.shouldHideIntermediateDestination(currentMainRoute) == true

    // Keyed on the route, so this runs again after every navigation; a null route is skipped, and
    // landing on a web authentication destination clears the business context that otherwise
    // reaches the content as activeWebBusinessId.
    LaunchedEffect(currentMainRoute) {
        if (currentMainRoute != null && isWebAuthenticationDestination(currentMainRoute)) {
            WebNavigationCoordinator.clearBusinessContext()
        }
    }

    NotificationBusinessLinks(
        navController = mainNavController,
        currentRoute = currentMainRoute,
        currencyNames = currencyNames,
    )

    WebBusinessDeepLinkHandler(
        navController = mainNavController,
        currentRoute = currentMainRoute,
        tokenManager = tokenManager,
        userRepository = userRepository,
        preferencesHelper = preferencesHelper,
        currencyNames = currencyNames,
    )

    // Both locals are given the same controller, so content reading either the main or the root
    // controller navigates within this one graph.
    CompositionLocalProvider(
        LocalMainNavController provides mainNavController,
        LocalRootNavController provides mainNavController,
    ) {
        MainNavHostContent(
            mainNavController = mainNavController,
            snackBarHostState = snackBarHostState,
            paymentSuccessfulMessage = paymentSuccessfulMessage,
            paymentFailedMessage = paymentFailedMessage,
            httpClient = httpClient,
            tokenManager = tokenManager,
            userApiService = userApiService,
            screenHelper = screenHelper,
            userRepository = userRepository,
            activeWebBusinessId = activeWebBusinessId,
            preferencesHelper = preferencesHelper,
            onOptionalUpdateClick = onOptionalUpdateClick,
            onManualLock = onManualLock,
            currencyNames = currencyNames,
            webNavigationRequest = webNavigationRequest,
            isOptionalUpdateAvailable = isOptionalUpdateAvailable,
            isPasscodeEnabled = isPasscodeEnabled,
            shouldHideIntermediateWebDestination = shouldHideIntermediateWebDestination,
        )
    }
}
