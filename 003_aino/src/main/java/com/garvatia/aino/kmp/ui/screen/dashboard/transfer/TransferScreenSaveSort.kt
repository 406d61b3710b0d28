/*
 * Persists the chosen transfer list sort as a string preference under the transferListSort key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: TransferOrderColumn,
) {
    // The stored text is sort.toString(), so it follows that type's toString form rather than a
    // fixed name.
    preferencesHelper.setString(
        key = preferencesFKeys.transferListSort,
        value = sort.toString(),
    )
}
