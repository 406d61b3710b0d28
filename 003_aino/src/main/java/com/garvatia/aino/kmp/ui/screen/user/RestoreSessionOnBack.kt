/*
 * Handles back navigation by first restoring the suspended authenticated session when the flag is
 * set, then popping one screen.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.navigation.NavHostController

import com.garvatia.aino.utils.TokenManager

internal suspend fun restoreSessionOnBack(
    restoreAuthenticatedSessionOnBack: Boolean,
    tokenManager: TokenManager,
    mainNavController: NavHostController,
) {
    if (restoreAuthenticatedSessionOnBack) {
        tokenManager.restoreSuspendedAuthenticatedSession()
    }
    mainNavController.navigateUp()
}
