package com.garvatia.aino.kmp.ui.utils

import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

/**
 * Only the leading fields are required. Year dates default to null, the closed and first flags to
 * false, and the access profile to a default-constructed one.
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
