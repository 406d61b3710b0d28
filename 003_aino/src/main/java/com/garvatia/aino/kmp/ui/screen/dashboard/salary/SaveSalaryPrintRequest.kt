package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson

internal suspend fun saveSalaryPrintRequest(
    request: PrintSalaryRequest,
    preferencesHelper: PreferencesHelper,
    settingsPreferenceKey: String,
) {
    // The cached JSON never keeps the selected salaries or the slip title, only the remaining
    // print settings.
    val cacheable = request.copy(
        salaryIds = emptyList(),
        title = null,
    )
    preferencesHelper.setString(
        key = settingsPreferenceKey,
        value = localJson.encodeToString(PrintSalaryRequest.serializer(), cacheable),
    )
}
