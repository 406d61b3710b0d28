/*
 * Packages a navigateUp call on the held navigation controller as a function value with no
 * arguments.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.navigation.NavHostController

internal class TrialBalanceNavigateUp(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
