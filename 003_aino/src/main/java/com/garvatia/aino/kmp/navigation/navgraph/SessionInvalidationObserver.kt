/*
 * Suspends while collecting the token manager's session-invalidation flow and signs out through
 * onSessionInvalidated on each emission.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.navigation.NavHostController

import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.utils.TokenManager

import kotlinx.coroutines.flow.collectLatest

internal suspend fun observeSessionInvalidations(
    tokenManager: TokenManager,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController
) {
    // The handler never suspends, so collectLatest cannot cut a sign-out short.
    tokenManager.sessionInvalidations.collectLatest {
        onSessionInvalidated(screenHelper, mainNavController)
    }
}
