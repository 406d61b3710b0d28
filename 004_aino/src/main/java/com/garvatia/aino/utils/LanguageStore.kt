/*
 * Holds the app's current language as a StateFlow, seeded at construction from the stored
 * "language" preference with FA as the fallback. selectLanguage persists a choice and then
 * publishes it, while setLanguage only publishes.
 */
package com.garvatia.aino.utils

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LanguageStore(
    private val preferencesHelper: PreferencesHelper
) {
    private val initialLanguage = ClientEnvironment.resolveLanguage(
        preferencesHelper.getBlockingString("language", ""),
        Language.FA
    )

    private val _language = MutableStateFlow(
        initialLanguage
    )
    val language: StateFlow<Language> = _language

    private val selectionMutex = Mutex()

    val current: Language get() = _language.value

    suspend fun selectLanguage(newLanguage: Language) {
        // The lock makes racing selections store and publish in the same order, so the persisted
        // value matches the last one published.
        selectionMutex.withLock {
            preferencesHelper.setString(
                "language",
                newLanguage.name
            )

            _language.update { newLanguage }
        }
    }

    /** Changes the active language without persisting it. */
    fun setLanguage(newLang: Language) {
        _language.update { newLang }
    }
}
