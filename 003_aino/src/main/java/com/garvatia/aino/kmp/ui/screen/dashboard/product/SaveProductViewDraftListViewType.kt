/*
 * Saves the draft list's view type for the product view as one string preference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveProductViewDraftListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) {
    // Stores viewType.name, so code that reads this key back must match that text.
    preferencesHelper.setString(preferencesFKeys.productViewDraftListViewType, viewType.name)
}
