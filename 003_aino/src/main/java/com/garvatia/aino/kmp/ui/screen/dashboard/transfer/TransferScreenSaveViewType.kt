/*
 * Persists the transfer list's view type as a string preference under the transferListViewType
 * key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) {
    // Unlike saveSort, this saves viewType.name, so changing that name changes the text written
    // here.
    preferencesHelper.setString(
        key = preferencesFKeys.transferListViewType,
        value = viewType.name,
    )
}
