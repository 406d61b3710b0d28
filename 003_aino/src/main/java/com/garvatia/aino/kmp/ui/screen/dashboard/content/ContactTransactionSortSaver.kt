/*
 * Saves the transaction list sort column as a string preference under the key for sorting
 * transaction details.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ContactTransactionOrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

/**
 * The value goes under contactViewTransactionDetailsListSort, and the stored text is
 * values.toString().
 */
suspend fun savePrefromContactTransactionSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    values: ContactTransactionOrderColumn,
) = preferencesHelper.setString(
    preferencesFKeys.contactViewTransactionDetailsListSort,
    values.toString(),
)
