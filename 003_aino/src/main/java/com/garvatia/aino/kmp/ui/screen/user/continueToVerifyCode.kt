/*
 * Moves the flow on to code verification by saving the dial code and mobile as pending context,
 * storing the tokens, then opening VerifyCode with them.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.utils.TokenManager

internal suspend fun continueToVerifyCode(
    tokenManager: TokenManager,
    dialCode: String,
    mobile: String,
    data: ApiTokenResponse,
    mainNavController: NavHostController,
) {
    tokenManager.savePendingAuthContext(dialCode, mobile)
    tokenManager.updateTokens(data)
    mainNavController.navigate(
        Routes.VerifyCode(
            dialCode,
            mobile,
            data.verificationResendAvailableIn ?: 60L,
        ),
    )
}
