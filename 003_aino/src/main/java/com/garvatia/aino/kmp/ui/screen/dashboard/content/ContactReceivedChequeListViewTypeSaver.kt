/*
 * Saves the received-cheque list view type as a string preference under its view-type key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

/**
 * Stores values.name, and because it is a suspend function it must be called from a coroutine.
 */
suspend fun saveContactReceivedChequeListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    values: ListViewType,
) = preferencesHelper.setString(
    preferencesFKeys.contactViewReceivedChequeListViewType,
    values.name,
)
