package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.navigation.BindWebNavigation
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.navigation.WebNavLayer
import com.garvatia.aino.kmp.navigation.WebNavigationRequest
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.kmp.ui.component.snackbar.SnackbarType
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.TokenManager
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.collectLatest

@Composable
private fun MainNavHostContent(
    mainNavController: NavHostController,
    tokenManager: TokenManager,
    activeWebBusinessId: State<Long?>,
    screenHelper: ScreenHelper,
    snackBarHostState: StackedSnakbarHostState,
    paymentSuccessfulMessage: String,
    paymentFailedMessage: String,
    userApiService: UserApiService,
    httpClient: HttpClient,
    userRepository: UserRepository,
    preferencesHelper: PreferencesHelper,
    onOptionalUpdateClick: () -> Unit,
    onManualLock: () -> Unit,
    webNavigationRequest: State<WebNavigationRequest?>,
    currencyNames: Map<String, String>,
    isOptionalUpdateAvailable: Boolean,
    isPasscodeEnabled: Boolean,
    shouldHideIntermediateWebDestination: Boolean,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        NavHost(
            navController = mainNavController,
            startDestination = Routes.Splash,
            modifier = Modifier.fillMaxSize(),
            enterTransition = {
                mainNavHostEnterTransition(this)
            },
            exitTransition = {
                mainNavHostExitTransition(this)
            },
        ) {
            mainNavHostNavGraph(
                isOptionalUpdateAvailable = isOptionalUpdateAvailable,
                onOptionalUpdateClick = onOptionalUpdateClick,
                navController = mainNavController,
                onManualLock = onManualLock,
                isPasscodeEnabled = isPasscodeEnabled,
                userRepository = userRepository,
                preferencesHelper = preferencesHelper,
                webNavigationRequest = webNavigationRequest,
                currencyNames = currencyNames,
                graph = this,
            )
        }

        // Covers the host while an intermediate web destination is shown
        if (shouldHideIntermediateWebDestination) {
            // Declared after NavHost, so it draws on top of it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background),
            )
        }
    }

    // Read here so BindWebNavigation gets the new id on recomposition. The callback reads .value
    // at call time to get the latest id.
    val activeWebBusinessIdValue = activeWebBusinessId.value
    BindWebNavigation(
        navController = mainNavController,
        layer = WebNavLayer.MAIN,
        webBusinessId = activeWebBusinessIdValue,
        onRouteChanged = { entry, _ ->
            entry.resolveActiveMainWebBusinessId(tokenManager, activeWebBusinessId.value)
        },
    )

    LaunchedEffect(mainNavController) {
        screenHelper.destinations.collect { destination ->
            if (destination == Routes.AuthFlow) {
                // Tokens are cleared before navigating to AuthFlow, so the auth screens start
                // without stale credentials.
                tokenManager.clearTokens()
            }
            mainNavController.navigate(destination) {
                // Keeps a second copy of the destination off the stack when it is already on top.
                launchSingleTop = true
            }
        }
    }

    // Restarts when either message changes, so snackbars use the current text.
    LaunchedEffect(mainNavController, snackBarHostState, paymentSuccessfulMessage, paymentFailedMessage) {
        // collectLatest drops handling of an earlier entry once a newer one becomes current.
        mainNavController.currentBackStackEntryFlow.collectLatest { backStackEntry ->
            val paymentResult = backStackEntry.savedStateHandle.get<String>("paymentResult")

            if (paymentResult != null) {
                // Any value other than "success" is reported as a failure.
                val isSuccess = paymentResult == "success"
                val message = if (isSuccess) {
                    paymentSuccessfulMessage
                } else {
                    paymentFailedMessage
                }

                snackBarHostState.enqueue(
                    message = message,
                    type = if (isSuccess) SnackbarType.SUCCESS else SnackbarType.ERROR,
                )

                // Removing the key after it is shown keeps the same result from raising a second
                // snackbar when this entry is emitted again, for example on returning to it.
                backStackEntry.savedStateHandle.remove<String>("paymentResult")
            }
        }
    }

    LaunchedEffect(mainNavController) {
        httpClient.plugin(HttpSend).intercept { request ->
            val call = execute(request)

            // On 401 a refresh is tried first. Only when it fails are tokens cleared and the user
            // sent to auth. The original call is returned either way, not retried.
            if (call.response.status == HttpStatusCode.Unauthorized &&
                !userApiService.refreshToken(tokenManager)
            ) {
                tokenManager.clearTokens()
                screenHelper.navigateToAuth(mainNavController)
            }

            call
        }
    }
}
