/*
 * Saves the list view type picked for the contact view's paid cheque list as a string preference,
 * from inside a coroutine.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

suspend fun saveContactViewPaidChequeListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) {
    // Stores viewType.name, whereas the two sort savers store toString(), so the stored value
    // follows that name.
    preferencesHelper.setString(
        preferencesFKeys.contactViewPaidChequeListViewType,
        viewType.name
    )
}
