/*
 * Saves the salary list view type as a string preference under its own preference key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveSalaryListViewType(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) {
    // Unlike the sort order, this stores the name property rather than toString output.
    preferencesHelper.setString(
        key = preferencesFKeys.salaryListViewType,
        value = viewType.name,
    )
}
