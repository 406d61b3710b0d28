/*
 * Handles a session invalidation by delegating sign-out of the main navigation graph to
 * ScreenHelper.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.navigation.NavHostController

import com.garvatia.aino.kmp.navigation.ScreenHelper

internal fun onSessionInvalidated(
    screenHelper: ScreenHelper,
    mainNavController: NavHostController
) {
    screenHelper.signOut(mainNavController)
}
