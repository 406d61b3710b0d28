/*
 * Persists the chosen list view type as a string preference, storing the enum constant's name
 * rather than its toString.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveProductListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) = preferencesHelper.setString(
    preferencesFKeys.productListViewType,
    viewType.name
)
