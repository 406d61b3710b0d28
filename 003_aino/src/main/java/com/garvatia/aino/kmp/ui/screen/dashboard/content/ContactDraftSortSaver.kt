/*
 * Saves the draft list sort column as a string preference under the draft sort key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ContactDraftOrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

/**
 * Stores values.toString() rather than a name, so the reader must parse whatever toString
 * produces.
 */
suspend fun savePrefromContactDraftSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    values: ContactDraftOrderColumn,
) = preferencesHelper.setString(
    preferencesFKeys.contactViewDraftListSort,
    values.toString(),
)
