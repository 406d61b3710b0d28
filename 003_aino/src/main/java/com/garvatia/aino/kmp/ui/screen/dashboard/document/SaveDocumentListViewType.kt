/*
 * Persists the chosen document list layout as a string preference under its own key, suspending
 * during the write.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveDocumentListViewType(
    preferencesHelper: PreferencesHelper, preferencesKeys: PreferencesFKeys, viewType: ListViewType
) {
    // Stores viewType.name, so reading the value back depends on that name staying unchanged.
    preferencesHelper.setString(
        preferencesKeys.documentListViewType, viewType.name
    )
}
