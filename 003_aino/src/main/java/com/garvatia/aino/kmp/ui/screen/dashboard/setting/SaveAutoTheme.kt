/*
 * Saves the automatic theme choice to preferences as a string.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.kmp.ui.model.AppThemeOption
import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveAutoTheme(preferencesHelper: PreferencesHelper) {
    // Shares the app_theme key with the dark and light theme savers.
    preferencesHelper.setString(
        "app_theme",
        AppThemeOption.AUTO.preferenceValue,
    )
}
