/*
 * Saves the chosen transaction sort for the source screen as a string preference under its
 * dedicated key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.SourceTransactionOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveTransactionListSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: SourceTransactionOrderColumn,
) {
    // The value is stored as sort.toString(), so reading it back must parse that exact text.
    preferencesHelper.setString(preferencesFKeys.sourceViewTransactionListSort, sort.toString())
}
