package com.garvatia.aino.utils

import com.garvatia.aino.data.model.Language

private val euroCurrencyRegions = setOf(
    "AT",
    "BE",
    "CY",
    "DE",
    "EE",
    "ES",
    "FI",
    "FR",
    "GR",
    "HR",
    "IE",
    "IT",
    "LT",
    "LU",
    "LV",
    "MT",
    "NL",
    "PT",
    "SI",
    "SK",
)

/**
 * The language subtag is checked first and the region is only a fallback. A null, blank or
 * unmatched tag gives EN.
 */
internal fun resolveDefaultLanguage(localeTag: String?): Language {
    val language = localeTag.localeLanguageCode()
    val region = localeTag.localeRegionCode()

    return when {
        language == "ckb" || language == "ku" || language == "kur" -> Language.CKB
        language == "fa" || language == "prs" -> Language.FA
        language == "ar" -> Language.AR
        language == "en" -> Language.EN
        region == "IR" -> Language.FA
        region == "AF" -> Language.FA
        region == "IQ" -> Language.CKB
        else -> Language.EN
    }
}

private fun String?.localeLanguageCode(): String? =
    this
        ?.trim()
        ?.split('-', '_')
        ?.firstOrNull()
        ?.lowercase()
        ?.takeIf { it.isNotBlank() }

/**
 * Takes the first two-letter alphabetic subtag after the language, so script subtags are skipped.
 * For example, "ku-Arab-IQ" gives "IQ".
 */
internal fun String?.localeRegionCode(): String? =
    this
        ?.trim()
        ?.split('-', '_')
        ?.drop(1)
        ?.firstOrNull { it.length == 2 && it.all(Char::isLetter) }
        ?.uppercase()
