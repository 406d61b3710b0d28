/*
 * Saves the list view type for one cash-flow direction as a preference, storing the enum
 * constant's name.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveCashFlowListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    direction: CashFlowDirection,
    viewType: ListViewType,
) {
    // This key depends only on direction, so all cash-flow types and list types share one view
    // setting.
    preferencesHelper.setString(
        key = preferencesFKeys.cashFlowListViewType(direction),
        value = viewType.name
    )
}
