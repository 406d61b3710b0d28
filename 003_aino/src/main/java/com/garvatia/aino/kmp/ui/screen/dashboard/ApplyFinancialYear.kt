/*
 * Applies the chosen financial year and then reopens the dashboard. The context update suspends,
 * so navigation only happens after it finishes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard

import androidx.navigation.NavHostController

import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.utils.applyFinancialYearContext
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun applyFinancialYear(
    preferencesHelper: PreferencesHelper,
    businessValue: BusinessValue,
    item: FinancialYearItemResponse,
    currencyNames: Map<Currency, String>,
    mainNavController: NavHostController
) {
    applyFinancialYearContext(
        preferencesHelper,
        businessValue,
        item,
        currencyNames[item.currency].orEmpty()
    )
    mainNavController.navigate(Routes.NavGraphDashboard) {
        // Popping the dashboard graph inclusively, plus launchSingleTop, rebuilds it once instead
        // of stacking a second copy.
        popUpTo(Routes.NavGraphDashboard) { inclusive = true }
        launchSingleTop = true
    }
}
