/*
 * Navigates to the resolved start destination on the first call, and every later call exits the
 * operation instead.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.garvatia.aino.kmp.navigation.Routes

private fun openStartDestinationOnce(
    operationNavController: NavHostController,
    resolvedStartDestination: Routes,
    exitOperation: () -> Unit,
    hasOpenedStartDestination: MutableState<Boolean>
) {
    if (hasOpenedStartDestination.value) {
        exitOperation()
        return
    }

    // The flag is set before navigating, so any repeat call takes the exit path.
    hasOpenedStartDestination.value = true
    operationNavController.navigate(resolvedStartDestination)
}
