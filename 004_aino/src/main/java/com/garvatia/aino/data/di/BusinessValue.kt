/*
 * Groups a business's ids, financial year, currency, calendar type and tax rate with optional
 * display details and an access profile in one immutable value.
 */
package com.garvatia.aino.data.di

import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

/**
 * Only the first five fields are required; the others have defaults, and the year's dates may be
 * null.
 */
data class BusinessValue(
    val businessId: Long,
    val financialYearId: Long,
    val currency: Currency,
    val calendarType: CalendarType,
    val tax: Decimal,
    val businessName: String = "",
    val businessImageId: Long = 0L,
    val financialYearTitle: String = "",
    val financialYearStartDate: LocalDate? = null,
    val financialYearEndDate: LocalDate? = null,
    val financialYearIsClosed: Boolean = false,
    val financialYearIsFirst: Boolean = false,
    val accessProfile: BusinessAccessProfileResponse = BusinessAccessProfileResponse(),
)
