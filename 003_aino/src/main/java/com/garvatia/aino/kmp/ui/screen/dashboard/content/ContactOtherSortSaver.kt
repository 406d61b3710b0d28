/*
 * Saves the other-contacts list sort column as a string preference under its own sort key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ContactOtherOrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.platform.PreferencesHelper

/**
 * The stored text is values.toString(), so changing that type's toString also changes what gets
 * saved.
 */
suspend fun savePrefromContactOtherSort(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    values: ContactOtherOrderColumn,
) = preferencesHelper.setString(
    preferencesFKeys.contactViewOtherListSort,
    values.toString(),
)
