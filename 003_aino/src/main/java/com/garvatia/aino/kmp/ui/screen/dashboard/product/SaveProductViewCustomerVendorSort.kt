/*
 * Saves the chosen customer-vendor list sort for the product view as one string preference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ProductCustomerVendorOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveProductViewCustomerVendorSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ProductCustomerVendorOrderColumn
) {
    // Stores sort.toString(), so code that reads this key back must parse that same text.
    preferencesHelper.setString(preferencesFKeys.productViewCustomerVendorListSort, sort.toString())
}
