/*
 * Saves country code and phone as the pending auth context, stores the response tokens, and then
 * opens code verification with a resend countdown.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.utils.TokenManager

internal suspend fun savePendingAuthAndVerify(
    tokenManager: TokenManager,
    countryCode: MutableState<String>,
    phone: MutableState<String>,
    data: ApiTokenResponse,
    mainNavController: NavHostController,
) {
    tokenManager.savePendingAuthContext(countryCode.value, phone.value)
    tokenManager.updateTokens(data)
    // A missing resend value falls back to 60, so a null yields VerifyCode(countryCode, phone,
    // 60).
    val countdown = data.verificationResendAvailableIn ?: 60L
    mainNavController.navigate(Routes.VerifyCode(countryCode.value, phone.value, countdown))
}
