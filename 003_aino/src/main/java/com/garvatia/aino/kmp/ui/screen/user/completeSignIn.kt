/*
 * Finishes sign-in by storing the returned tokens, then navigating to the user graph.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.utils.TokenManager

internal suspend fun completeSignIn(
    tokenManager: TokenManager,
    data: ApiTokenResponse,
    mainNavController: NavHostController,
) {
    tokenManager.updateTokens(data)
    mainNavController.navigate(Routes.NavGraphUser) {
        // Pops Phone and every entry above it, so Back can't return to them.
        popUpTo(Routes.Phone) {
            inclusive = true
        }
    }
}
