/*
 * Stores the calendar and currency names and the tax value as strings under three fixed keys, one
 * suspending write after another, in that order.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.data.model.FinancialInformationResponse
import com.garvatia.aino.platform.PreferencesHelper

internal class FinancialSettingScreenInfoSave(
    private val preferencesHelper: PreferencesHelper,
    private val info: FinancialInformationResponse
) {
    suspend operator fun invoke() {
        preferencesHelper.setString("calendar", info.calendar.name)
        preferencesHelper.setString("currency", info.currency.name)
        // Tax is written with toString, unlike the two name fields, so it is read back as that
        // text form.
        preferencesHelper.setString("tax", info.tax.toString())
    }
}
