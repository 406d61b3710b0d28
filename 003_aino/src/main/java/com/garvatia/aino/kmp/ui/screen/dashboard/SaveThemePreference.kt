/*
 * Saves the selected theme's preference value as a string under the app_theme key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard

import com.garvatia.aino.kmp.ui.model.AppThemeOption
import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveThemePreference(
    preferencesHelper: PreferencesHelper,
    theme: AppThemeOption
) {
    preferencesHelper.setString("app_theme", theme.preferenceValue)
}
