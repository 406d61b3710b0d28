/*
 * Saves the light theme choice to preferences as a string.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.kmp.ui.model.AppThemeOption
import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveLightTheme(preferencesHelper: PreferencesHelper) {
    // Shares the app_theme key with the automatic and dark theme savers.
    preferencesHelper.setString(
        "app_theme",
        AppThemeOption.LIGHT.preferenceValue,
    )
}
