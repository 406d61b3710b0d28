/*
 * Saves the chosen operation balance list view under its preferences key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveOperationBalanceListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) {
    // Stores the enum constant's name, so renaming a ListViewType constant stops it matching
    // values saved earlier.
    preferencesHelper.setString(preferencesFKeys.operationBalanceListViewType, viewType.name)
}
