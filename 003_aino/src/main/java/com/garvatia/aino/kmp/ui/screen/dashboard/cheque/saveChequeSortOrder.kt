/*
 * Saves the chosen cheque sort column under the caller's preference key as its toString text,
 * which any reader must parse back.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveChequeSortOrder(
    preferencesHelper: PreferencesHelper,
    sortPreferenceKey: String,
    sort: ChequeOrderColumn
) {
    preferencesHelper.setString(
        key = sortPreferenceKey,
        value = sort.toString()
    )
}
