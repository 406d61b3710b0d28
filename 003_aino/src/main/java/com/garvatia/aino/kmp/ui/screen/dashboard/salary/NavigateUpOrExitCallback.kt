package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.navigation.NavHostController

/** Calls [navigateUpOrExit] with the captured nav controller and exit callback. */
private class NavigateUpOrExitCallback(
    private val mainNavController: NavHostController,
    private val onExit: () -> Unit,
) : () -> Unit {
    /**
     * The controller and onExit are fixed when built; rebuild to target others.
     */
    override fun invoke() = navigateUpOrExit(mainNavController, onExit)
}
