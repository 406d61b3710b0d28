/*
 * Profit-and-loss report filters in JSON, with dates written as ISO-8601 strings such as
 * 2024-01-31.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so an empty instance is valid and any key missing
 * from decoded JSON becomes null.
 */
@Serializable
data class ProfitLossReportRequest(
    @SerialName("start_date")
    @Serializable(with = LocalDateSerializer::class)
    val startDate: LocalDate? = null,
    @SerialName("end_date")
    @Serializable(with = LocalDateSerializer::class)
    val endDate: LocalDate? = null,
    @SerialName("project_id")
    val projectId: Long? = null,
)
