/*
 * Loops forever while the caller's coroutine is active. Each pass asks the server for the session
 * status, and an Unauthorized reply triggers an immediate token refresh. A refresh result of
 * INVALID_SESSION signs the user out through ScreenHelper.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.navigation.NavHostController

import com.garvatia.aino.data.remote.SessionTokenRefreshResult
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.data.remote.refreshSessionTokensNow
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.utils.TokenManager

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

import kotlin.time.DurationUnit
import kotlin.time.toDuration

// Checks the session status once a minute and signs out when the session turns out to be invalid.
internal suspend fun refreshSessionStatusLoop(
    tokenManager: TokenManager,
    userApiService: UserApiService,
    httpClient: HttpClient,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController
) {
    while (true) {
        // Without tokens or an authenticated session, the status call is skipped and the loop
        // waits another minute.
        if (
            !tokenManager.hasTokensAsync() ||
            !tokenManager.isAuthenticatedSessionAsync()
        ) {
            delay(60000L.toDuration(DurationUnit.MILLISECONDS))
            continue
        }

        // Other failures become null, which counts as a healthy reply. CancellationException is
        // rethrown so that cancelling the coroutine stops the loop.
        val statusResponse: HttpResponse? = try {
            userApiService.getCurrentSessionStatus()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Throwable) {
            null
        }

        if (statusResponse?.status == HttpStatusCode.Unauthorized) {
            // Only INVALID_SESSION signs the user out. Every other result, including RETRY_LATER,
            // waits for the next check.
            when (refreshSessionTokensNow(httpClient, tokenManager)) {
                SessionTokenRefreshResult.INVALID_SESSION -> screenHelper.signOut(mainNavController)
                SessionTokenRefreshResult.NOT_REQUIRED,
                SessionTokenRefreshResult.REFRESHED,
                SessionTokenRefreshResult.RETRY_LATER -> Unit
            }
        }

        delay(60000L.toDuration(DurationUnit.MILLISECONDS))
    }
}
