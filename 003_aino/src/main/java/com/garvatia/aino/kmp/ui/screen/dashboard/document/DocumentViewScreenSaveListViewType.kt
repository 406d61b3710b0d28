/*
 * Saves the chosen view type for the document view's transaction list as a string preference,
 * stored under one key from PreferencesFKeys.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveDocumentViewListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) {
    // Writes viewType.name under documentViewTransactionListViewType and suspends until setString
    // returns.
    preferencesHelper.setString(
        preferencesFKeys.documentViewTransactionListViewType,
        viewType.name
    )
}
