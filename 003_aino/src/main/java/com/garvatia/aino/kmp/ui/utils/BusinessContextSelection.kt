/*
 * Gathers the active business and financial year into one BusinessContextSelection and applies it
 * app-wide. A selection comes from a business list item or from the current BusinessValue combined
 * with a newly chosen financial year. applyBusinessContext then notifies the notification
 * coordinator, writes every field to preferences, and reloads the business-scoped Koin modules.
 * Later injections then see the new business, currency and calendar.
 */
package com.garvatia.aino.kmp.ui.utils

import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.di.sharedBusinessModule
import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.kmp.data.di.appBusinessModule
import com.garvatia.aino.kmp.data.di.currencyModule
import com.garvatia.aino.kmp.notifications.NotificationCoordinator
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson
import kotlinx.coroutines.flow.first
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.mp.KoinPlatform

/**
 * Flat snapshot of the selected business and financial year. Dates, the closed and first flags,
 * and the access profile have defaults, so callers may omit them.
 */
data class BusinessContextSelection(
    val businessId: Long,
    val businessName: String,
    val businessImageId: Long,
    val financialYearId: Long,
    val financialYearTitle: String,
    val currency: Currency,
    val currencyName: String,
    val currencyDecimals: Int,
    val calendarType: CalendarType,
    val tax: Decimal,
    val financialYearStartDate: LocalDate? = null,
    val financialYearEndDate: LocalDate? = null,
    val financialYearIsClosed: Boolean = false,
    val financialYearIsFirst: Boolean = false,
    val accessProfile: BusinessAccessProfileResponse = BusinessAccessProfileResponse()
)

/**
 * Only maps fields and applies nothing. The caller supplies currencyName; currencyDecimals comes
 * from currency.decimalPlace. Dates are rebuilt from year, month and day into kotlinx LocalDate,
 * and null dates stay null.
 */
fun BusinessItemResponse.toBusinessContextSelection(currencyName: String): BusinessContextSelection {
    return BusinessContextSelection(
        businessId = id,
        businessName = name,
        businessImageId = image,
        financialYearId = financialYearId,
        financialYearTitle = financialYearTitle,
        currency = currency,
        currencyName = currencyName,
        currencyDecimals = currency.decimalPlace,
        calendarType = calendarType,
        tax = tax,
        financialYearStartDate = financialYearStartDate?.let { LocalDate(it.year, it.month, it.day) },
        financialYearEndDate = financialYearEndDate?.let { LocalDate(it.year, it.month, it.day) },
        financialYearIsClosed = financialYearIsClosed,
        financialYearIsFirst = financialYearIsFirst,
        accessProfile = accessProfile,
    )
}

/**
 * Keeps the business id, name, image and access profile from the current BusinessValue. The
 * year-dependent fields (currency, calendar, tax, dates, closed and first flags) come from
 * financialYear. The result is passed to applyBusinessContext.
 */
suspend fun applyFinancialYearContext(
    preferencesHelper: PreferencesHelper,
    businessValue: BusinessValue,
    financialYear: FinancialYearItemResponse,
    currencyName: String,
) {
    applyBusinessContext(
        preferencesHelper = preferencesHelper,
        selection = BusinessContextSelection(
            businessId = businessValue.businessId,
            businessName = businessValue.businessName,
            businessImageId = businessValue.businessImageId,
            financialYearId = financialYear.id,
            financialYearTitle = financialYear.title,
            currency = financialYear.currency,
            currencyName = currencyName,
            currencyDecimals = financialYear.currency.decimalPlace,
            calendarType = financialYear.calendarType,
            tax = financialYear.tax,
            financialYearStartDate = financialYear.startDate?.date,
            financialYearEndDate = financialYear.endDate?.date,
            financialYearIsClosed = financialYear.isClosed,
            financialYearIsFirst = financialYear.isFirstFinancialYear,
            accessProfile = businessValue.accessProfile,
        ),
    )
}

suspend fun applyBusinessContext(
    preferencesHelper: PreferencesHelper,
    selection: BusinessContextSelection,
) {
    // Built once, so the notification coordinator and the reloaded shared business module receive
    // the same values.
    val businessValue = BusinessValue(
        businessId = selection.businessId,
        financialYearId = selection.financialYearId,
        currency = selection.currency,
        calendarType = selection.calendarType,
        tax = selection.tax,
        businessName = selection.businessName,
        businessImageId = selection.businessImageId,
        financialYearTitle = selection.financialYearTitle,
        financialYearStartDate = selection.financialYearStartDate,
        financialYearEndDate = selection.financialYearEndDate,
        financialYearIsClosed = selection.financialYearIsClosed,
        financialYearIsFirst = selection.financialYearIsFirst,
        accessProfile = selection.accessProfile,
    )
    val koin = KoinPlatform.getKoin()
    // getOrNull skips this step when no NotificationCoordinator is registered; it runs before any
    // preference is written.
    koin.getOrNull<NotificationCoordinator>()?.selectBusiness(businessValue)
    preferencesHelper.setLong("business_id", selection.businessId)
    preferencesHelper.setLong("business_image_id", selection.businessImageId)
    preferencesHelper.setLong("financial_year_id", selection.financialYearId)
    // Decimals are stored through setLong, so the Int is widened. For example, 2 is stored as 2L.
    preferencesHelper.setLong("currency_decimals", selection.currencyDecimals.toLong())
    // Values are stored as strings: a missing date becomes "", tax uses its toString, booleans
    // become "true" or "false", and the access profile is JSON from localJson. first() suspends
    // until the returned flow emits, so the writes are awaited before the modules are swapped.
    preferencesHelper.setString(
        "business_name" to selection.businessName,
        "financial_year_title" to selection.financialYearTitle,
        "currency_name" to selection.currencyName,
        "currency" to selection.currency.name,
        "calendar" to selection.calendarType.name,
        "tax" to "${selection.tax}",
        "financial_year_start_date" to "${selection.financialYearStartDate ?: ""}",
        "financial_year_end_date" to "${selection.financialYearEndDate ?: ""}",
        "financial_year_is_closed" to "${selection.financialYearIsClosed}",
        "financial_year_is_first" to "${selection.financialYearIsFirst}",
        "business_access_profile" to localJson.encodeToString(
            BusinessAccessProfileResponse.serializer(),
            selection.accessProfile,
        ),
    ).first()
    // The unload and load lists name the same three modules in the same order. The loaded shared
    // module is built from businessValue, and the currency module from the selection's currency
    // name and decimals.
    unloadKoinModules(listOf(sharedBusinessModule(), appBusinessModule, currencyModule()))
    loadKoinModules(
        listOf(
            sharedBusinessModule(businessValue),
            appBusinessModule,
            currencyModule(selection.currencyName, selection.currencyDecimals),
        ),
    )
}
