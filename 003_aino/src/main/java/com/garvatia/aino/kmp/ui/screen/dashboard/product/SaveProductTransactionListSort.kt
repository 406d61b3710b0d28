/*
 * Saves the chosen transaction sort column as a string preference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ProductTransactionOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

/**
 * Stores sort.toString() rather than a name property, so any later read must parse that same text.
 */
private suspend fun saveProductTransactionListSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ProductTransactionOrderColumn,
) = preferencesHelper.setString(
    preferencesFKeys.productViewTransactionListSort,
    sort.toString()
)
