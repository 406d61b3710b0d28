/*
 * Persists the chosen user log list view type under the userLogListViewType preference key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveUserLogViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) {
    // The constant name is stored rather than its ordinal, so reordering the ListViewType
    // constants leaves saved values intact.
    preferencesHelper.setString(preferencesFKeys.userLogListViewType, viewType.name)
}
