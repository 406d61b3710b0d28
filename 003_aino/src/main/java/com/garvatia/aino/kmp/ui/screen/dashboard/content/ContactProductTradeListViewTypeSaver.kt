/*
 * Saves the product-trade list view type as a string preference under the product-trade view-type
 * key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

/**
 * Writes values.name, so the value read back must be matched against this same name.
 */
suspend fun saveContactProductTradeListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    values: ListViewType,
) = preferencesHelper.setString(
    preferencesFKeys.contactViewProductTradeListViewType,
    values.name,
)
