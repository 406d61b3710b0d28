/*
 * Adapts navigateUpOrExit to a no-argument callback and passes it the stored NavHostController and
 * onExit function.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.navigation.NavHostController

internal class OperationSalaryNavigateUp(
    private val mainNavController: NavHostController,
    private val onExit: () -> Unit
) : () -> Unit {
    override fun invoke() {
        navigateUpOrExit(mainNavController, onExit)
    }
}
