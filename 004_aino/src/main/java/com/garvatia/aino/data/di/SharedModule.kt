/*
 * Koin module definitions for the app's shared singletons. `sharedMainModule` builds
 * `LanguageStore` and `TokenManager` from `PreferencesHelper`, then passes both into the
 * `HttpClient` factory. `sharedBusinessModule` registers the current business as a
 * `BusinessValue`, either the one passed in or one rebuilt from stored preferences. It also
 * derives `PreferencesFKeys` from that value's financial year. `PreferencesHelper` is not declared
 * here, so a module that provides it must be loaded with these.
 */
package com.garvatia.aino.data.di

import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.remote.httpClient
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.ClientEnvironment
import com.garvatia.aino.utils.LanguageStore
import com.garvatia.aino.utils.TokenManager
import com.garvatia.aino.utils.localJson
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.toDate
import io.ktor.client.HttpClient
import org.koin.dsl.module

val sharedMainModule = module {
    single<LanguageStore> { LanguageStore(get<PreferencesHelper>()) }
    single<TokenManager> { TokenManager(get<PreferencesHelper>()) }
    // The client is built from the same `TokenManager` and `LanguageStore` singletons that the
    // rest of the graph resolves.
    single<HttpClient> { httpClient(get<TokenManager>(), get<LanguageStore>()) }
}

/**
 * With the default null, the business comes from preferences; a non-null argument is registered
 * unchanged.
 */
fun sharedBusinessModule(businessValue: BusinessValue? = null) = module {
    single<BusinessValue> {
        // Without a given value, the business is restored from the stored preferences
        if (businessValue == null) {
            // These reads run once, when `BusinessValue` is first resolved; because it is a
            // single, later preference changes do not reach the cached instance.
            val preferencesHelper: PreferencesHelper = get()
            // A stored currency or calendar name that matches no entry, including a missing one,
            // falls back to the `ClientEnvironment` default; blank dates become null instead of
            // being parsed.
            BusinessValue(
                businessId = preferencesHelper.getBlockingLong(key = "business_id"),
                financialYearId = preferencesHelper.getBlockingLong(key = "financial_year_id"),
                businessImageId = preferencesHelper.getBlockingLong(key = "business_image_id"),
                businessName = preferencesHelper.getBlockingString(key = "business_name", default = ""),
                financialYearTitle = preferencesHelper.getBlockingString(key = "financial_year_title", default = ""),
                currency = preferencesHelper.getBlockingString(key = "currency")
                    .let { enum -> Currency.entries.firstOrNull { entity -> entity.name == enum } }
                    ?: ClientEnvironment.defaultCurrency,
                calendarType = preferencesHelper.getBlockingString(key = "calendar")
                    .let { enum -> CalendarType.entries.firstOrNull { entity -> entity.name == enum } }
                    ?: ClientEnvironment.defaultCalendarType,
                tax = preferencesHelper.getBlockingString(key = "tax", default = "0")
                    .textToDecimal(),
                financialYearStartDate = preferencesHelper.getBlockingString(
                    key = "financial_year_start_date",
                    default = "").let { if (it.isBlank()) null else it.toDate() },
                financialYearEndDate = preferencesHelper.getBlockingString(
                    key = "financial_year_end_date",
                    default = ""
                ).let { if (it.isBlank()) null else it.toDate() },
                financialYearIsClosed = preferencesHelper.getBlockingString(
                    key = "financial_year_is_closed",
                    default = "false"
                ).toBoolean(),
                financialYearIsFirst = preferencesHelper.getBlockingString(
                    key = "financial_year_is_first",
                    default = "false"
                ).toBoolean(),
                accessProfile = preferencesHelper.getBlockingString(
                    key = "business_access_profile",
                    default = "",
                ).let { raw ->
                    if (raw.isBlank()) BusinessAccessProfileResponse()
                    else runCatching {
                        // `runCatching` turns malformed stored JSON into a default profile, so bad
                        // data never fails resolution of the whole `BusinessValue`.
                        localJson.decodeFromString<BusinessAccessProfileResponse>(raw)
                    }.getOrElse { BusinessAccessProfileResponse() }
                },
            )
        } else businessValue
    }
    // This resolves `BusinessValue` first, so the keys follow the same financial year whether it
    // was passed in or restored.
    single<PreferencesFKeys> { PreferencesFKeys(get<BusinessValue>().financialYearId) }
}
