/*
 * Holds one dashboard widget's configuration as a single serializable value: display options, a
 * period or explicit date range, filters by project, product, account and source, and note text
 * and shortcuts.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode stored settings that omit any
 * field, and a bare constructor call gives a small widget over the fiscal year with limit 10, bank
 * as source and dueWithinDays 3.
 */
@Serializable
data class DashboardWidgetSettings(
    val title: String = "",
    val size: DashboardWidgetSize = DashboardWidgetSize.SMALL,
    val color: DashboardWidgetColor = DashboardWidgetColor.DEFAULT,
    val chartColor: DashboardWidgetColor = DashboardWidgetColor.DEFAULT,
    val period: DashboardPeriod = DashboardPeriod.FISCAL_YEAR,
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val projectId: Long? = null,
    val limit: Int = 10,
    val interval: DashboardInterval = DashboardInterval.MONTHLY,
    val chartStyle: DashboardChartStyle = DashboardChartStyle.BAR,
    val metric: DashboardMetric = DashboardMetric.AMOUNT,
    val balanceSide: DashboardBalanceSide = DashboardBalanceSide.DEBTOR,
    val sourceType: SourceType = SourceType.BANK,
    val sourceTypes: List<SourceType> = listOf(SourceType.BANK),
    val allSources: Boolean? = null,
    val productId: Long? = null,
    val productIds: List<Long> = emptyList(),
    val dueWithinDays: Int? = 3,
    val noteFontSize: Int = 16,
    val sourceIds: List<Long> = emptyList(),
    val accountId: Long? = null,
    val accountIds: List<Long> = emptyList(),
    val calendar: CalendarType? = null,
    val chequeStatus: ChequeStateType? = ChequeStateType.REGULAR,
    val overdueOnly: Boolean = false,
    val note: String = "",
    val shortcuts: List<String> = emptyList(),
)
