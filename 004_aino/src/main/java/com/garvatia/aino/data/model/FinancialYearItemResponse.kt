/*
 * Describes one financial year as received in JSON, mapping snake_case keys onto typed Kotlin
 * properties for decoding with kotlinx.serialization.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the last four properties have defaults, so they may be missing from the input while the
 * others are required; tax is read through DecimalSerializer, and both dates must be ISO-8601
 * date-times or null.
 */
@Serializable
data class FinancialYearItemResponse(
    @SerialName("id")
    val id: Long,

    @SerialName("title")
    val title: String,

    @SerialName("currency")
    val currency: Currency,

    @SerialName("calendar_type")
    val calendarType: CalendarType,

    @SerialName("tax")
    @Serializable(with = DecimalSerializer::class)
    val tax: Decimal,

    @SerialName("is_closed")
    val isClosed: Boolean,

    @SerialName("is_first_financial_year")
    val isFirstFinancialYear: Boolean = false,

    @SerialName("previous_financial_year_id")
    val previousFinancialYearId: Long? = null,

    @SerialName("start_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val startDate: LocalDateTime? = null,

    @SerialName("end_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val endDate: LocalDateTime? = null
)
