/*
 * Saves the customer/vendor list view type as a string preference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

/**
 * Writes viewType.name under the productViewCustomerVendorListViewType key and returns the result
 * of setString.
 */
private suspend fun saveProductCustomerVendorListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) = preferencesHelper.setString(
    preferencesFKeys.productViewCustomerVendorListViewType,
    viewType.name
)
