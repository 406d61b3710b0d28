/*
 * Suspending wrapper that hands a passcode value to savePasscode.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.platform.PreferencesHelper

private suspend fun savePasscodeTask(
    value: String,
    preferencesHelper: PreferencesHelper,
) {
    // Argument order is swapped relative to this function's parameters.
    savePasscode(preferencesHelper, value)
}
