/*
 * Resolves translated text by picking the string table for the given language and looking the key
 * up. Every overload funnels into lookup, and the TextKey overloads first unwrap to their string
 * value. The vararg overloads also pass the found template through format.
 */
package com.garvatia.aino.i18n

import com.garvatia.aino.data.model.Language

object Strings {
    /** Returns a translation for the given language. Throws if [key] is missing. */
    fun text(key: TextKey, language: Language): String = text(key.value, language)

    fun text(key: String, language: Language): String = lookup(key, language)

    fun text(key: TextKey, language: Language, vararg arguments: Any?): String =
        text(key.value, language, *arguments)

    fun text(key: String, language: Language, vararg arguments: Any?): String =
        format(lookup(key, language), arguments)

    private fun format(template: String, arguments: Array<out Any?>): String {
        // With no arguments the template is returned untouched and formatLocalizedString is not
        // called.
        if (arguments.isEmpty()) return template
        return formatLocalizedString(template, *arguments)
    }

    private fun lookup(key: String, language: Language): String =
        when (language) {
            // The whole table is selected first, then indexed by key, so an absent key becomes
            // null and is turned into IllegalArgumentException.
            Language.FA -> FAStrings.values
            Language.EN -> ENStrings.values
            Language.AR -> ARStrings.values
            Language.CKB -> CKBStrings.values
        }[key] ?: throw IllegalArgumentException("Unknown translation key: $key")
}
