/*
 * Exposes the navigation controller's navigateUp call as a no-argument () -> Unit callback.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.navigation.NavHostController

class AccountReviewNavigateUpAction(private val receiver: NavHostController) : () -> Unit {
    override fun invoke() {
        receiver.navigateUp()
    }
}
