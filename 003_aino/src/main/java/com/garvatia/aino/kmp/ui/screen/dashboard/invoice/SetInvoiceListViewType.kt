/*
 * Saves the chosen invoice list view type from a coroutine. It writes the view type's name as a
 * string under the invoice list-view-type preference key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun setInvoiceListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) {
    preferencesHelper.setString(
        preferencesFKeys.invoiceOperationListViewType,
        viewType.name,
    )
}
