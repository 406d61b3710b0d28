/*
 * Persists the chosen list layout by writing the ListViewType constant's name under the
 * preferences.invoiceListViewType key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveInvoiceListViewType(preferencesHelper: PreferencesHelper, preferences: PreferencesFKeys, viewType: ListViewType) {
    // The constant's name is stored rather than its ordinal, so reordering the constants does not
    // change the saved text.
    preferencesHelper.setString(preferences.invoiceListViewType, viewType.name)
}
