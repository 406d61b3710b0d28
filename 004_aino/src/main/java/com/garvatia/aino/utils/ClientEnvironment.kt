/*
 * Derives machine defaults for language, calendar, currency, phone country code and time zone from
 * the system locale tag. The tag is split into a lowercase language part and an uppercase
 * two-letter region part. When choosing a Language, the language part is checked first and the
 * region is used only after that; currency and phone code come from the region alone.
 * ClientEnvironment computes these values once at initialization. timeZone is recomputed on every
 * read, so a change to timeZoneOverride applies at once.
 */
package com.garvatia.aino.utils

import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.Language
import kotlinx.datetime.TimeZone
import java.util.Locale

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

internal fun resolveDefaultLanguage(localeTag: String?): Language {
    val language = localeTag.localeLanguageCode()
    val region = localeTag.localeRegionCode()

    // Language is tested before region, so "en-IR" gives EN, while "de-IR" fails every language
    // test and gives FA from the region.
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
 * Subtags that are not two letters are skipped, so for "fa-Arab-IR" the script subtag is passed
 * over and "IR" is returned.
 */
internal fun String?.localeRegionCode(): String? =
    this
        ?.trim()
        ?.split('-', '_')
        ?.drop(1)
        ?.firstOrNull { it.length == 2 && it.all(Char::isLetter) }
        ?.uppercase()

/**
 * Defaults taken from the machine's locale and time zone, used until the user or the business
 * chooses otherwise. timeZoneOverride holds the "time_zone" preference; blank or unknown ids fall
 * back to the system zone.
 */
object ClientEnvironment {
    private val localeTag: String? = systemLocaleTag()

    val defaultLanguage: Language = resolveDefaultLanguage(localeTag)

    val defaultCalendarType: CalendarType =
        if (defaultLanguage == Language.FA) CalendarType.JALALI else CalendarType.GREGORIAN

    val defaultCurrency: Currency = localeTag.localeRegionCode().let { region ->
        if (region in euroCurrencyRegions) {
            Currency.EUR
        } else {
            // Asks the JDK for the region's currency and keeps it only if a Currency entry has the
            // same name; a missing region, an unknown region or an unmatched code all give USD.
            val code = region?.let {
                runCatching { java.util.Currency.getInstance(Locale.Builder().setRegion(it).build()).currencyCode }.getOrNull()
            }
            Currency.entries.firstOrNull { it.name == code } ?: Currency.USD
        }
    }

    // Any region other than IQ or AF, including no region at all, gives "98".
    val defaultPhoneCountryCode: String = when (localeTag.localeRegionCode()) {
        "IQ" -> "964"
        "AF" -> "93"
        else -> "98"
    }

    var timeZoneOverride: String = ""

    val timeZone: TimeZone
        get() = timeZoneOverride.trim().takeIf { it.isNotEmpty() }
            ?.let { runCatching { TimeZone.of(it) }.getOrNull() }
            ?: TimeZone.currentSystemDefault()

    val timeZoneId: String get() = timeZone.id

    /**
     * A stored language name, such as "FA", or the fallback when it names no Language.
     */
    fun resolveLanguage(value: String?, fallback: Language): Language =
        Language.entries.firstOrNull { it.name == value?.trim() } ?: fallback
}
