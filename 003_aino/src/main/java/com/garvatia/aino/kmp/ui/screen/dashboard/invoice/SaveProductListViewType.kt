/*
 * Saves the chosen product list layout as a preference string.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveProductListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) {
    // Stores the enum constant's name, so renaming a ListViewType constant changes the stored
    // value.
    preferencesHelper.setString(
        preferencesFKeys.invoiceViewProductListViewType,
        viewType.name
    )
}
