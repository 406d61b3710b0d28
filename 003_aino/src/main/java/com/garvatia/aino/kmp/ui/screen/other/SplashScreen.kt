/*
 * Decides, when the app starts, which screen the main navigation graph should open, and shows a
 * branded splash while that is decided. SplashScreen reads token presence and session state from
 * TokenManager and, for sessions that need it, refreshes tokens over the HttpClient. It then
 * routes to the user graph, phone login, sign-up or password reset. SplashContact draws the splash
 * and runs that decision once in a LaunchedEffect. On WEB, each network-bound step is capped at 8
 * seconds, so a stalled call cannot keep the app on the splash.
 */
package com.garvatia.aino.kmp.ui.screen.other

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.captionBarPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.remote.SessionTokenRefreshResult
import com.garvatia.aino.data.remote.refreshSessionTokensIfNeeded
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.DotsPulsing
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.icon.IcAinoLogoWhite
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.platform
import com.garvatia.aino.utils.TokenManager
import io.ktor.client.HttpClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.compose.koinInject

/**
 * Each route chosen here pops Splash inclusively, so pressing back never returns to the splash.
 */
@Composable
fun SplashScreen(
    tokenManager: TokenManager = koinInject(),
    httpClient: HttpClient = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
    silentBootstrap: Boolean = false,
    onAuthenticated: suspend () -> Boolean = { false },
) {
    // The effect that calls this is launched once, so rememberUpdatedState makes it invoke the
    // latest onAuthenticated rather than the one captured at first composition.
    val currentOnAuthenticated = rememberUpdatedState(onAuthenticated)
    // onAuthenticated returns true when it has handled navigation itself. With the default lambda
    // it returns false, which sends the app to NavGraphUser.
    val continueAuthenticatedSession: suspend () -> Unit = {
        val handled = if (platform == Platform.WEB) {
            // On WEB a timeout yields null, which becomes false, so a slow callback still ends in
            // the NavGraphUser fallback rather than leaving the splash up.
            withTimeoutOrNull(8_000) { currentOnAuthenticated.value() } ?: false
        } else {
            currentOnAuthenticated.value()
        }
        if (!handled) {
            mainNavController.navigate(Routes.NavGraphUser) {
                popUpTo(Routes.Splash) { inclusive = true }
            }
        }
    }

    // The when branches are checked top to bottom, so a missing token is handled before any
    // session state is looked at.
    val navigateToScene: suspend () -> Unit = {
            val hasTokens = tokenManager.hasTokensAsync()
            val sessionState = tokenManager.getSessionStateAsync()

            when {
                !hasTokens -> {
                    // Without tokens, a suspended authenticated session can still be resumed. If
                    // none is restored, any leftover token data is cleared before going to Phone.
                    if (tokenManager.restoreSuspendedAuthenticatedSession()) {
                        continueAuthenticatedSession()
                    } else {
                        tokenManager.clearTokens()
                        mainNavController.navigate(Routes.Phone) {
                            popUpTo(Routes.Splash) { inclusive = true }
                        }
                    }
                }

                sessionState == AuthSessionState.AUTHENTICATED -> {
                    // Only INVALID_SESSION ends the session. Any other result, including
                    // RETRY_LATER, continues into the authenticated flow.
                    when (refreshStartupSession(httpClient, tokenManager)) {
                        SessionTokenRefreshResult.INVALID_SESSION -> {
                            tokenManager.clearTokens()
                            mainNavController.navigate(Routes.Phone) {
                                popUpTo(Routes.Splash) { inclusive = true }
                            }
                        }

                        SessionTokenRefreshResult.NOT_REQUIRED,
                        SessionTokenRefreshResult.REFRESHED,
                        SessionTokenRefreshResult.RETRY_LATER -> continueAuthenticatedSession()
                    }
                }

                // A profile-pending sign-up resumes directly on SignUp without a token refresh.
                sessionState == AuthSessionState.SIGN_UP_PROFILE_REQUIRED -> {
                    mainNavController.navigate(Routes.SignUp) {
                        popUpTo(Routes.Splash) { inclusive = true }
                    }
                }

                sessionState == AuthSessionState.PASSWORD_RESET_PASSWORD_REQUIRED -> {
                    // Read before the refresh call and passed to ResetPassword, so that screen
                    // knows whether a suspended authenticated session can be restored when the
                    // user backs out.
                    val restoreAuthenticatedSessionOnBack =
                        tokenManager.hasSuspendedAuthenticatedSessionAsync()
                    // Passes false for invalidateOnInvalidSession to refreshSessionTokensIfNeeded,
                    // unlike the AUTHENTICATED branch, before trying to restore the suspended
                    // session below.
                    when (refreshStartupSession(httpClient, tokenManager, invalidateOnInvalidSession = false)) {
                        SessionTokenRefreshResult.INVALID_SESSION -> {
                            // When the reset session is invalid, the app falls back to a suspended
                            // authenticated session if one exists, otherwise it clears tokens and
                            // goes to Phone.
                            if (tokenManager.restoreSuspendedAuthenticatedSession()) {
                                continueAuthenticatedSession()
                            } else {
                                tokenManager.clearTokens()
                                mainNavController.navigate(Routes.Phone) {
                                    popUpTo(Routes.Splash) { inclusive = true }
                                }
                            }
                        }

                        SessionTokenRefreshResult.NOT_REQUIRED,
                        SessionTokenRefreshResult.REFRESHED,
                        SessionTokenRefreshResult.RETRY_LATER -> {
                            mainNavController.navigate(Routes.ResetPassword(restoreAuthenticatedSessionOnBack)) {
                                popUpTo(Routes.Splash) { inclusive = true }
                            }
                        }
                    }
                }

                // Verification flows are never resumed after a restart. Only a suspended
                // authenticated session can be restored, otherwise the user starts again at Phone.
                sessionState == AuthSessionState.SIGN_UP_VERIFICATION_REQUIRED ||
                    sessionState == AuthSessionState.PASSWORD_RESET_VERIFICATION_REQUIRED ||
                    sessionState == AuthSessionState.MOBILE_CHANGE_CURRENT_VERIFICATION_REQUIRED ||
                    sessionState == AuthSessionState.MOBILE_CHANGE_VERIFICATION_REQUIRED -> {
                    if (tokenManager.restoreSuspendedAuthenticatedSession()) {
                        continueAuthenticatedSession()
                    } else {
                        tokenManager.clearTokens()
                        mainNavController.navigate(Routes.Phone) {
                            popUpTo(Routes.Splash) { inclusive = true }
                        }
                    }
                }

                // This condition calls restoreSuspendedAuthenticatedSession, so that call runs
                // only when no earlier branch matched, and its side effect happens inside the
                // check.
                tokenManager.restoreSuspendedAuthenticatedSession() -> {
                    continueAuthenticatedSession()
                }

                else -> {
                    // Reached when tokens exist but the state matches no branch and nothing can be
                    // restored.
                    tokenManager.clearTokens()
                    mainNavController.navigate(Routes.Phone) {
                        popUpTo(Routes.Splash) { inclusive = true }
                    }
                }
            }
    }

    SplashContact(
        silentBootstrap = silentBootstrap,
        navigateToScene = navigateToScene
    )
}

/**
 * Splash UI plus the one-shot effect that runs navigateToScene. It is kept separate from
 * SplashScreen so it can be previewed without injected dependencies.
 */
@Composable
fun SplashContact(
    silentBootstrap: Boolean = false,
    navigateToScene: suspend () -> Unit = {},
) {

    val currentNavigateToScene = rememberUpdatedState(navigateToScene)

    // Keyed on silentBootstrap, so changing that flag cancels and restarts the effect, running
    // navigateToScene again.
    LaunchedEffect(silentBootstrap) {

        // The visible splash is held for 1000 ms on non-WEB platforms. Silent bootstraps and WEB
        // go straight to routing.
        if (!silentBootstrap && platform != Platform.WEB) {
            delay(1000)
        }

        currentNavigateToScene.value()

    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                if (silentBootstrap) MaterialTheme.colorScheme.background else
                    MaterialTheme.colorScheme.primaryContainer
            )
            .systemBarsPadding()
            .captionBarPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        if (!silentBootstrap) {
            // Main content
            Column(
                modifier = Modifier.align(alignment = Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    imageVector = IcAinoLogoWhite,
                    contentDescription = null,
                    modifier = Modifier.size(140.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )

                Text(
                    text = stringResource(TextKey.aino_accounting),
                    modifier = Modifier.padding(vertical = 25.dp),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.titleLarge,
                    fontSize = 25.sp
                )
            }

            // Bottom-centred column holding the pulsing indicator, 20 dp above the bottom edge.
            Column(
                modifier = Modifier
                    .align(alignment = Alignment.BottomCenter)
                    .padding(bottom = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DotsPulsing(MaterialTheme.colorScheme.onPrimaryContainer, 16.dp, 250)
            }
        }
    }
}

/**
 * Wraps refreshSessionTokensIfNeeded. On WEB the call is bounded by an 8000 ms timeout; other
 * platforms wait for it without a limit.
 */
private suspend fun refreshStartupSession(
    client: HttpClient,
    tokenManager: TokenManager,
    invalidateOnInvalidSession: Boolean = true,
): SessionTokenRefreshResult {
    if (platform == Platform.WEB) {
        val refreshed = withTimeoutOrNull(8_000) {
            refreshSessionTokensIfNeeded(
                client = client,
                tokenManager = tokenManager,
                invalidateOnInvalidSession = invalidateOnInvalidSession,
            )
        }
        // A timed-out refresh is reported as RETRY_LATER, so callers keep the current session
        // instead of clearing it.
        return refreshed ?: SessionTokenRefreshResult.RETRY_LATER
    }
    return refreshSessionTokensIfNeeded(
        client = client,
        tokenManager = tokenManager,
        invalidateOnInvalidSession = invalidateOnInvalidSession,
    )
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        SplashContact()
    }
}
