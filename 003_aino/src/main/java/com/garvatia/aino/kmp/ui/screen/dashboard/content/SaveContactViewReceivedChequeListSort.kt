/*
 * Saves the sort column picked for the contact view's received cheque list as a string preference;
 * callers must run it inside a coroutine.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveContactViewReceivedChequeListSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ChequeOrderColumn,
) {
    // Uses a separate key from the paid list, so the received and paid lists each keep their own
    // sort.
    preferencesHelper.setString(
        preferencesFKeys.contactViewReceivedChequeListSort,
        sort.toString()
    )
}
