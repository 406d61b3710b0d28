/*
 * Saves the chosen transaction list view type for the source screen as a string preference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveTransactionListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) {
    // The value is stored as viewType.name, so reading it back must map that name to the same
    // value.
    preferencesHelper.setString(preferencesFKeys.sourceViewTransactionListViewType, viewType.name)
}
