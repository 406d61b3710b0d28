/*
 * Drops the stored pending sign-in context, then opens the sign-in route with the current country
 * code and phone values.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.utils.TokenManager

internal suspend fun clearPendingAuthAndSignIn(
    tokenManager: TokenManager,
    mainNavController: NavHostController,
    countryCode: MutableState<String>,
    phone: MutableState<String>,
) {
    // Cleared before navigating, so sign-in starts without the earlier pending context.
    tokenManager.clearPendingAuthContext()
    mainNavController.navigate(Routes.SignIn(countryCode.value, phone.value))
}
