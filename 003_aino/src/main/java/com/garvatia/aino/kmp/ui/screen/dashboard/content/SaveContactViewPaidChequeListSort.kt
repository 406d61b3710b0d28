/*
 * Saves the sort column picked for the contact view's paid cheque list as a string preference;
 * callers must run it inside a coroutine.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveContactViewPaidChequeListSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ChequeOrderColumn,
) {
    // The column is stored as its toString() text, so any code reading it back must parse that
    // same text.
    preferencesHelper.setString(
        preferencesFKeys.contactViewPaidChequeListSort,
        sort.toString()
    )
}
