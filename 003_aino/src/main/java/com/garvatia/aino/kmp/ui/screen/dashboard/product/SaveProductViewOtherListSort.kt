/*
 * Saves the chosen sort for the product view's other list as one string preference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ProductOtherOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveProductViewOtherListSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ProductOtherOrderColumn
) {
    // Stores sort.toString(), so code that reads this key back must parse that same text.
    preferencesHelper.setString(preferencesFKeys.productViewOtherListSort, sort.toString())
}
