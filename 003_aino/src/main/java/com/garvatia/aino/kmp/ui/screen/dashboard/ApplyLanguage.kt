/*
 * Forwards the chosen language to the language store, suspending until that call returns.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.utils.LanguageStore

private suspend fun applyLanguage(
    languageStore: LanguageStore,
    lang: Language
) {
    languageStore.selectLanguage(lang)
}
