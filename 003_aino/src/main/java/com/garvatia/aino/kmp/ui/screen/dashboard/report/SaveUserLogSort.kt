/*
 * Persists the user log list sort choice under the userLogListSort preference key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveUserLogSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: UserLogOrderColumn
) {
    // The enum constant name is stored, so renaming a constant leaves strings written earlier
    // unmatched.
    preferencesHelper.setString(preferencesFKeys.userLogListSort, sort.name)
}
