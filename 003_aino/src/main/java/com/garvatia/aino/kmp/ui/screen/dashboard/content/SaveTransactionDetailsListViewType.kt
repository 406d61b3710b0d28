/*
 * Saves the chosen layout of the transaction details list as a string preference, writing
 * viewType.name under the contactViewTransactionDetailsListViewType key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveTransactionDetailsListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) {
    preferencesHelper.setString(
        preferencesFKeys.contactViewTransactionDetailsListViewType,
        viewType.name
    )
}
