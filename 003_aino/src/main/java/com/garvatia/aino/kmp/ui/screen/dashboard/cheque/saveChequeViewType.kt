/*
 * Saves the chosen list view type under the caller's preference key as its name text, which any
 * reader must map back.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveChequeViewType(
    preferencesHelper: PreferencesHelper,
    viewTypePreferenceKey: String,
    viewType: ListViewType
) {
    preferencesHelper.setString(
        key = viewTypePreferenceKey,
        value = viewType.name
    )
}
