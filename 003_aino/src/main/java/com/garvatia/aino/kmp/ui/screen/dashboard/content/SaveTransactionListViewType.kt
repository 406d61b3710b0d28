/*
 * Saves the transaction list layout by writing viewType.name under the
 * contactViewTransactionListViewType preference key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveTransactionListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) {
    preferencesHelper.setString(
        preferencesFKeys.contactViewTransactionListViewType,
        viewType.name
    )
}
