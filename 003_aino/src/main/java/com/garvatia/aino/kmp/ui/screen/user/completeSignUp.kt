/*
 * Finishes sign-up by storing the returned tokens, showing a short success snackbar with the
 * caller's text, then opening the user graph.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.utils.TokenManager

internal suspend fun completeSignUp(
    tokenManager: TokenManager,
    data: ApiTokenResponse,
    mySnackBar: StackedSnakbarHostState,
    registrationSuccessString: String,
    mainNavController: NavHostController,
) {
    tokenManager.updateTokens(data)
    // Navigation below runs only after this call returns.
    mySnackBar.showSuccessSnackbar(registrationSuccessString, duration = StackedSnackbarDuration.Short)
    mainNavController.navigate(Routes.NavGraphUser) {
        // Phone and every entry stacked above it are dropped from the back stack.
        popUpTo(Routes.Phone) {
            inclusive = true
        }
    }
}
