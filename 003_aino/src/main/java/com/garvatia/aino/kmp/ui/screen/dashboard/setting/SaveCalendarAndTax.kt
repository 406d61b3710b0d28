/*
 * Saves the chosen calendar and the VAT text through PreferencesHelper under fixed string keys.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveCalendarAndTax(
    preferencesHelper: PreferencesHelper,
    selectedCalendar: MutableState<CalendarType>,
    vatValue: MutableState<String>,
) {
    // The enum constant's name is stored, so renaming a CalendarType constant changes the saved
    // text.
    preferencesHelper.setString("calendar", selectedCalendar.value.name)
    preferencesHelper.setString("tax", vatValue.value)
}
