/*
 * Persists the chosen document list sort order as a string preference, suspending while the
 * preferences helper performs the write.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import com.garvatia.aino.data.model.DocumentOrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveDocumentListSort(
    preferencesHelper: PreferencesHelper, preferencesKeys: PreferencesFKeys, sort: DocumentOrderColumn
) {
    // The value is stored via toString, so reading it back must match that textual form.
    preferencesHelper.setString(
        preferencesKeys.documentListSort, sort.toString()
    )
}
