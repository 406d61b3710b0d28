/*
 * Wraps a NavHostController as a no-argument callback calling navigateUp; its Boolean result is
 * discarded.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.navigation.NavHostController

private class ShowTransactionNavigateUp(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
