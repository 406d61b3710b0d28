/*
 * Saves the financial year title and its start and end dates as strings through PreferencesHelper.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.datetime.LocalDateTime

private suspend fun saveFinancialYear(
    preferencesHelper: PreferencesHelper,
    financialYearTitle: MutableState<String>,
    startDate: MutableState<LocalDateTime?>,
    endDate: MutableState<LocalDateTime?>,
) {
    preferencesHelper.setString("financial_year_title", financialYearTitle.value.trim())
    // Keeps only the date part of each LocalDateTime; a null date is written as an empty string.
    preferencesHelper.setString("financial_year_start_date", startDate.value?.date?.toString().orEmpty())
    preferencesHelper.setString("financial_year_end_date", endDate.value?.date?.toString().orEmpty())
}
