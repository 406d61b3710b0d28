/*
 * Moves the app into a chosen business. It first logs the login through the view model and ignores
 * any failure. It then builds a business context from the item and its currency's display name,
 * stores that context in preferences, and navigates to the dashboard graph.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.utils.applyBusinessContext
import com.garvatia.aino.kmp.ui.utils.toBusinessContextSelection
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun navigateAfterBusinessLogin(
    preferencesHelper: PreferencesHelper,
    item: BusinessItemResponse,
    currencyNames: Map<Currency, String>,
    mainNavController: NavHostController,
    viewModel: BusinessViewModel,
) {
    // A failed login log does not block switching into the business.
    runCatching {
        viewModel.logBusinessLogin(
            item.id,
            item.financialYearId,
        )
    }
    // A currency missing from currencyNames gives an empty name instead of failing.
    val currencyName = currencyNames[item.currency] ?: ""
    val context = item.toBusinessContextSelection(currencyName)
    // This runs before navigating, so preferences already hold the selected business when the
    // dashboard is reached.
    applyBusinessContext(preferencesHelper, context)
    // Popping up to and including the user graph removes it from the back stack. launchSingleTop
    // avoids stacking a second dashboard copy.
    mainNavController.navigate(Routes.NavGraphDashboard) {
        popUpTo(Routes.NavGraphUser) { inclusive = true }
        launchSingleTop = true
    }
}
