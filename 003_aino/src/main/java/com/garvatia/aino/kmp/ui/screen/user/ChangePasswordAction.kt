/*
 * Handles the step after a password-change request returns tokens. It suspends the authenticated
 * session, saves the given country code and phone as the pending auth context, and stores the
 * returned tokens. It then navigates to code verification for that number. Unlike the
 * mobile-number action, it does not check for a blank number.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

internal class ChangePasswordAction(
    private val tokenManager: TokenManager,
    private val countryCode: String,
    private val phone: String,
    private val data: ApiTokenResponse,
    private val mainNavController: NavHostController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This runs before the tokens are replaced, and its result reaches the route as
        // restoreAuthenticatedSessionOnBack.
        val restoreSession = tokenManager.suspendAuthenticatedSession()
        tokenManager.savePendingAuthContext(
            countryCode,
            phone
        )
        tokenManager.updateTokens(
            data
        )
        // The resend delay defaults to 60 when the response has no resend delay.
        mainNavController.navigate(
            route = Routes.VerifyCode(
                countryCode = countryCode,
                phone = phone,
                verificationResendAvailableIn = data.verificationResendAvailableIn ?: 60L,
                restoreAuthenticatedSessionOnBack = restoreSession
            )
        )
    }
}
