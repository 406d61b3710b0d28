package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.navigation.NavHostController

/**
 * Captures navController so the up action can be passed around as a plain () -> Unit.
 */
private class DetailAccountReviewNavigateUpReference(private val navController: NavHostController) :
    () -> Unit {
    // The Boolean result of navigateUp() is discarded.
    override fun invoke() {
        navController.navigateUp()
    }
}
