/*
 * Saves the chosen draft list sort for the product view as one string preference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ProductDraftOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveProductViewDraftListSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ProductDraftOrderColumn
) {
    // Stores sort.toString(), so code that reads this key back must parse that same text.
    preferencesHelper.setString(preferencesFKeys.productViewDraftListSort, sort.toString())
}
