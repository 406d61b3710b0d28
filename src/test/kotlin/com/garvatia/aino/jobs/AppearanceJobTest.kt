/*
 * Sets the language, theme and calendar as the app sets them, then reads each back through the
 * app's own readers. A second test checks which locales read right to left and how an unknown
 * stored theme is handled.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.FinancialInformationResponse
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.AppThemeOption
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.FinancialSettingScreenInfoSave
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.toAppLocale
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import com.garvatia.aino.utils.LanguageStore
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** Language, theme and calendar, stored as their settings store them and read as the app reads them. */
class AppearanceJobTest {
    @Test
    fun chosenLanguageThemeAndCalendarAreWhatTheAppShowsAndKeepsForTheNextStart() = runBlocking {
        val preferences = Program.get<PreferencesHelper>()
        val languages = Program.get<LanguageStore>()
        // The chosen language is shared program state, so finally puts Persian back even when an
        // assertion fails, and later tests still run in Persian.
        try {
            languages.selectLanguage(Language.AR)
            assertEquals(Strings.text(TextKey.app_appearance, Language.AR), getString(TextKey.app_appearance))
            // This guards against getString still resolving the text in Persian.
            assertNotEquals(Strings.text(TextKey.app_appearance, Language.FA), getString(TextKey.app_appearance))
            // A new LanguageStore over the same preferences stands in for the next start, and it
            // must read Arabic back from storage.
            assertEquals(Language.AR, LanguageStore(preferences).current)
        } finally {
            languages.selectLanguage(Language.FA)
        }
        preferences.setString("app_theme", AppThemeOption.DARK.preferenceValue)
        assertEquals(AppThemeOption.DARK, AppThemeOption.fromPreference(preferences.getString("app_theme", "").first()))
        // The trailing () runs the save. The response is shaped from JSON that holds only the
        // calendar, and the enum's name is what gets stored.
        FinancialSettingScreenInfoSave(preferences, shaped<FinancialInformationResponse>(jsonOf("calendar" to "GREGORIAN")))()
        assertEquals(CalendarType.GREGORIAN.name, preferences.getString("calendar", "").first())
    }

    @Test
    fun persianArabicAndKurdishReadRightToLeftAndUnknownStoredValuesFallBack() {
        assertTrue(listOf(Language.FA, Language.AR, Language.CKB).all { it.toAppLocale().isRtl })
        assertFalse(Language.EN.toAppLocale().isRtl)
        // The Kurdish tag carries a script and a region, not only the language.
        assertEquals("ckb-Arab-IQ", Language.CKB.toAppLocale().tag)
        // An unrecognised stored theme falls back to AUTO instead of failing.
        assertEquals(AppThemeOption.AUTO, AppThemeOption.fromPreference("sepia"))
    }
}
