/*
 * Sets launchSingleTop, so navigating to the destination already on top reuses it rather than
 * adding a copy.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.navigation.NavOptionsBuilder

internal object OperationSalaryNavigateOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.launchSingleTop = true
    }
}
