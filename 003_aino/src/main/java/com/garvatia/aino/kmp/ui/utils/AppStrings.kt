/*
 * Resolves localized text for a TextKey through Strings.text, taking the language from the
 * LocalLanguage composition local inside composables, from an explicit Language argument, or from
 * the LanguageStore in Koin otherwise.
 */
package com.garvatia.aino.kmp.ui.utils

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.LocalLanguage
import com.garvatia.aino.utils.LanguageStore
import org.koin.mp.KoinPlatform

@Composable
fun stringResource(key: TextKey): String {
    val language = LocalLanguage.current
    return Strings.text(key, language)
}

@Composable
fun stringResource(key: TextKey, vararg args: Any): String {
    val language = LocalLanguage.current
    return Strings.text(key, language, *args)
}

@Composable
@JvmName("stringResourceOf")
fun TextKey.stringResource(): String = stringResource(this)

fun getString(language: Language, key: TextKey): String {
    return Strings.text(key, language)
}

fun getString(language: Language, key: TextKey, vararg args: Any): String {
    return Strings.text(key, language, *args)
}

/**
 * Language is read once per call, so later language changes don't update returned text.
 */
fun getString(key: TextKey): String = getString(currentAppLanguage(), key)

fun getString(key: TextKey, vararg args: Any): String = getString(currentAppLanguage(), key, *args)

// Falls back to Persian when Koin is not started or no LanguageStore is registered.
fun currentAppLanguage(): Language {
    return try {
        KoinPlatform.getKoin().getOrNull<LanguageStore>()?.current
    } catch (_: Throwable) {
        null
    } ?: Language.FA
}
