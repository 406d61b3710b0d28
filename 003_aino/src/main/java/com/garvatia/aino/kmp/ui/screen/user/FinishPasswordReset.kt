/*
 * Completes a password reset by storing the response tokens, showing a short success snackbar with
 * the given text, and then moving to the user graph.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.utils.TokenManager

internal suspend fun finishPasswordReset(
    tokenManager: TokenManager,
    data: ApiTokenResponse,
    mySnackBar: StackedSnakbarHostState,
    passwordChangeSuccessString: String,
    mainNavController: NavHostController,
) {
    tokenManager.updateTokens(data)
    mySnackBar.showSuccessSnackbar(passwordChangeSuccessString, duration = StackedSnackbarDuration.Short)
    mainNavController.navigate(Routes.NavGraphUser) {
        // Pops every destination back to and including the phone route, so pressing back does not
        // return into the reset flow.
        popUpTo(Routes.Phone) { inclusive = true }
    }
}
