package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.LocalJson

internal suspend fun saveSalaryPrintRequest(
    request: PrintSalaryRequest,
    preferencesHelper: PreferencesHelper,
    settingsPreferenceKey: String,
) {
    // The cached JSON never keeps selected contacts or the bank instruction, only the remaining
    // print settings.
    val cacheable = request.copy(
        selectedContacts = emptyList(),
        bankInstruction = null,
    )
    preferencesHelper.setString(
        key = settingsPreferenceKey,
        value = LocalJson.encodeToString(PrintSalaryRequest.serializer(), cacheable),
    )
}
