/*
 * Saves the chosen salary list sort order as a string preference under the salary list sort key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveSalaryListSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: SalaryOrderColumn,
) {
    // The stored text comes from SalaryOrderColumn's toString, so reading it back must accept that
    // form.
    preferencesHelper.setString(
        key = preferencesFKeys.salaryListSort,
        value = sort.toString(),
    )
}
