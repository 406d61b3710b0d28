/*
 * Hands the chosen language to the store's selectLanguage and suspends until that call returns.
 */
package com.garvatia.aino.kmp.ui.screen.user

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.utils.LanguageStore

private suspend fun selectLanguage(
    languageStore: LanguageStore,
    lang: Language,
) = languageStore.selectLanguage(lang)
