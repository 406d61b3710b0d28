/*
 * Holds the request body for editing a financial year: a title plus start and end date-times,
 * encoded under snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both date fields go through the ISO-8601 LocalDateTime serializer, imported under an alias, so
 * they are written as ISO date-time text.
 */
@Serializable
data class EditFinancialYearRequest(

    @SerialName("financial_year_title")
    val financialYearTitle: String,

    @SerialName("start_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val startDate: LocalDateTime,

    @SerialName("end_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val endDate: LocalDateTime

)
