/*
 * Saves a sort column as its enum constant name under a key chosen by the caller, so the key
 * decides which sort setting is written.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.InvoiceOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveInvoiceSort(
    preferencesHelper: PreferencesHelper,
    sortKey: String,
    sortColumn: InvoiceOrderColumn
) {
    preferencesHelper.setString(sortKey, sortColumn.name)
}
