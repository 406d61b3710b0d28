/*
 * Saves the chosen cash-flow list sort column as a preference string, keyed by direction,
 * cash-flow type and list type.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveCashFlowListSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    direction: CashFlowDirection,
    sort: CashFlowOrderColumn,
    cashFlowType: MutableState<CashFlowType>,
    cashFlowListType: MutableState<CashFlowListType>,
) {
    // The key reads both states' current values at call time, so each combination of type and list
    // type keeps its own sort, and the stored value is the enum constant's name.
    preferencesHelper.setString(
        key = preferencesFKeys.cashFlowListSort(
            direction = direction,
            cashFlowType = cashFlowType.value,
            listType = cashFlowListType.value
        ),
        value = sort.name
    )
}
