/*
 * Persists the chosen auto-lock option as a string preference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.kmp.ui.model.AutoLockOption
import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveAutoLockOption(
    preferencesHelper: PreferencesHelper,
    option: AutoLockOption,
) {
    // Stores the option's preferenceValue under the "passcode_auto_lock" key.
    preferencesHelper.setString("passcode_auto_lock", option.preferenceValue)
}
