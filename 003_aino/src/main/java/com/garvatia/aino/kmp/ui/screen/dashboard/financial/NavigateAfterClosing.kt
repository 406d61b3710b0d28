/*
 * After a successful year close, switches the stored context to the response's target financial
 * year and resets navigation to the dashboard. It then emits the shared resume pulse.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CloseFinancialYearResponse
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.GlobalResumePulse
import com.garvatia.aino.kmp.ui.utils.applyFinancialYearContext
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun navigateAfterClosing(
    success: State.Success<CloseFinancialYearResponse>,
    preferencesHelper: PreferencesHelper,
    businessValue: BusinessValue,
    currencyNames: Map<Currency, String>,
    mainNavController: NavHostController
) {
    // When data is null, the context switch and navigation are skipped, but the pulse below still
    // fires.
    success.data?.let { response ->
        val target = response.targetFinancialYear
        // A currency with no entry in currencyNames yields an empty name rather than null.
        applyFinancialYearContext(
            preferencesHelper,
            businessValue,
            target,
            currencyNames[target.currency].orEmpty()
        )
        mainNavController.navigate(Routes.NavGraphDashboard) {
            // Clears the back stack up to and including the dashboard graph before opening it
            // again.
            popUpTo(Routes.NavGraphDashboard) { inclusive = true }
            launchSingleTop = true
        }
    }
    // Emitted in both branches, so screens collecting the pulse reload.
    GlobalResumePulse.emit()
}
