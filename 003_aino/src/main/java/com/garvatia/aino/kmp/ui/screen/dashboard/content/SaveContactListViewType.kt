/*
 * Persists the contact list's chosen view type as text under its own preference key; it suspends,
 * so it must be called from a coroutine.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

// Preference save helpers.
private suspend fun saveContactListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) {
    // The constant's name is stored, so a saved value matches only a constant with that exact
    // name.
    preferencesHelper.setString(preferencesFKeys.contactListViewType, viewType.name)
}
