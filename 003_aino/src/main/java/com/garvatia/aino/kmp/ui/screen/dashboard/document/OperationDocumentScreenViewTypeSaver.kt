/*
 * Saves the chosen list view type for document operations as the enum constant's name, so renaming
 * a ListViewType constant changes what is stored.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveDocumentOperationListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) {
    preferencesHelper.setString(
        preferencesFKeys.documentOperationListViewType,
        viewType.name
    )
}
