/*
 * Saves the transaction list sort column as a string preference, and the stored text is
 * sort.toString(), so reading it back must expect that form.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ContactTransactionOrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveTransactionListSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ContactTransactionOrderColumn
) {
    preferencesHelper.setString(
        preferencesFKeys.contactViewTransactionListSort,
        sort.toString()
    )
}
