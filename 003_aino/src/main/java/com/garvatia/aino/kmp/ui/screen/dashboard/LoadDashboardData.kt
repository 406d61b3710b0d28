/*
 * Starts both dashboard loads for one business: the financial year list and the menu summary,
 * keyed by the same id.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard

import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.ui.viewmodel.DashboardViewModel

internal fun loadDashboardData(
    viewModel: DashboardViewModel,
    businessValue: BusinessValue
) {
    viewModel.loadFinancialYearList(businessValue.businessId)
    viewModel.loadDashboardMenuSummary(businessValue.businessId)
}
