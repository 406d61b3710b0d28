/*
 * Saves the transaction list view type as a string preference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

/**
 * Writes viewType.name under the productViewTransactionListViewType key.
 */
private suspend fun saveProductTransactionListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) = preferencesHelper.setString(
    preferencesFKeys.productViewTransactionListViewType,
    viewType.name
)
