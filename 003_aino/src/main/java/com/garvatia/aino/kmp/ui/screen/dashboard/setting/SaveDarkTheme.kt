/*
 * Saves the dark theme choice to preferences as a string.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.kmp.ui.model.AppThemeOption
import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveDarkTheme(preferencesHelper: PreferencesHelper) {
    // Shares the app_theme key with the automatic and light theme savers.
    preferencesHelper.setString(
        "app_theme",
        AppThemeOption.DARK.preferenceValue,
    )
}
