/*
 * Persists the contact list's chosen sort column as text under a separate preference key; it
 * suspends, so it must be called from a coroutine.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveContactSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ContactOrderColumn,
) {
    // This stores whatever toString returns for the column, so whatever reads this key must parse
    // that same text.
    preferencesHelper.setString(
        preferencesFKeys.contactListSort,
        sort.toString(),
    )
}
