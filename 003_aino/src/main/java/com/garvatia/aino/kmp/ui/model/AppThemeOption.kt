/*
 * Theme choices, each tied to the string stored in preferences.
 */
package com.garvatia.aino.kmp.ui.model

enum class AppThemeOption(val preferenceValue: String) {
    DARK("dark"),
    LIGHT("light"),
    AUTO("auto");

    companion object {
        fun fromPreference(value: String?): AppThemeOption {
            if (value.isNullOrBlank()) {
                return AUTO
            }
            // Matching is exact and case-sensitive; unknown strings fall back to AUTO.
            return entries.firstOrNull { it.preferenceValue == value } ?: AUTO
        }
    }
}
