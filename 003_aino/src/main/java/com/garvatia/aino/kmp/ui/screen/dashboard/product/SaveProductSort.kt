/*
 * Stores the sort column as a string preference through toString, so the saved text is whatever
 * that type's toString returns.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveProductSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ProductOrderColumn
) = preferencesHelper.setString(
    preferencesFKeys.productListSort,
    sort.toString()
)
