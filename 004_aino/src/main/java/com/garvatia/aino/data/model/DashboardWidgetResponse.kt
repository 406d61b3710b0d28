/*
 * Holds one dashboard widget's data for kotlinx.serialization: a decimal total, a count, data
 * items, an optional date range, a profit-loss summary, a project name and a calendar type.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a field decodes to zero, an empty list or string,
 * or null. Dates are read as ISO-8601 text.
 */
@Serializable
data class DashboardWidgetResponse(
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal = Decimal.ZERO,
    val count: Long = 0L,
    val items: List<DashboardDatum> = listOf(),
    @Serializable(with = LocalDateSerializer::class)
    val startDate: LocalDate? = null,
    @Serializable(with = LocalDateSerializer::class)
    val endDate: LocalDate? = null,
    val profitLoss: HomeProfitLossSummaryResponse? = null,
    val projectName: String = "",
    val calendar: CalendarType? = null,
)
