/*
 * Saves the product-trade list sort column as a string preference under the product-trade sort
 * key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ContactProductTradeOrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

/**
 * Writes values.toString() and returns whatever setString returns, so callers get its result
 * directly.
 */
suspend fun savePrefromContactProductTradeSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    values: ContactProductTradeOrderColumn,
) = preferencesHelper.setString(
    preferencesFKeys.contactViewProductTradeListSort,
    values.toString(),
)
