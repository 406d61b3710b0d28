/*
 * Writes the column JSON string as given, then the page type's name, each under its own preference
 * key; both writes suspend.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun savePrintSelection(
    preferencesHelper: PreferencesHelper,
    tableColumnPreferenceKey: String,
    listJson: String,
    pageTypePreferenceKey: String,
    selectedPageType: PageType,
) {
    preferencesHelper.setString(tableColumnPreferenceKey, listJson)
    preferencesHelper.setString(pageTypePreferenceKey, selectedPageType.name)
}
