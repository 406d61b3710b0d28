/*
 * Builds default widget settings for each kind, strips presentation fields to derive a data
 * request, and checks settings and whole layouts against fixed bounds. Layout validation runs
 * settings validation for every widget, then checks each grid against the same widget list.
 */
@file:UseSerializers(DecimalSerializer::class)

package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import kotlinx.serialization.UseSerializers

/**
 * Used with matches, so the whole id must be 1 to 80 letters, digits, underscores or hyphens.
 */
private val dashboardWidgetIdPattern = Regex("[A-Za-z0-9_-]{1,80}")
const val DASHBOARD_WIDGET_GAP = 16

fun defaultDashboardWidgetSettings(type: DashboardWidgetType): DashboardWidgetSettings {
    val comparison = DashboardInterval.WEEKLY
    // Every source type is selected by default.
    val sources = SourceType.entries.toList()
    // For example, SALE_CHART and CASH_FLOW start WIDE, while TOP_SALES starts SMALL with limit 5
    // and a PIE style.
    val defaultSize = when {
        type.timeSeries -> DashboardWidgetSize.WIDE
        type in setOf(DashboardWidgetType.CASH_FLOW, DashboardWidgetType.ACCOUNT_CHART) -> DashboardWidgetSize.WIDE
        else -> DashboardWidgetSize.SMALL
    }
    val defaultLimit = if (type in setOf(
            DashboardWidgetType.INCOMES,
            DashboardWidgetType.EXPENSES,
            DashboardWidgetType.TOP_SALES,
            DashboardWidgetType.TOP_PURCHASES
        )
    ) 5 else 10
    val defaultColor = when (type) {
        DashboardWidgetType.INVENTORY -> DashboardWidgetColor.GREEN
        DashboardWidgetType.NOTE -> DashboardWidgetColor.AMBER
        else -> DashboardWidgetColor.DEFAULT
    }
    val defaultRatioChartStyle = when (type) {
        DashboardWidgetType.INCOMES,
        DashboardWidgetType.EXPENSES -> DashboardChartStyle.DONUT

        DashboardWidgetType.TOP_SALES,
        DashboardWidgetType.TOP_PURCHASES -> DashboardChartStyle.PIE

        else -> DashboardChartStyle.BAR
    }
    return DashboardWidgetSettings(
        size = defaultSize,
        color = defaultColor,
        chartStyle = defaultRatioChartStyle,
        limit = defaultLimit,
        interval = comparison,
        sourceTypes = sources,
    )
}

// Resets presentation-only settings so that requests differ only in data-relevant fields.
fun DashboardWidget.dataRequest(): DashboardWidgetRequest = DashboardWidgetRequest(
    type = type,
    settings = settings.copy(
        title = "",
        size = DashboardWidgetSize.SMALL,
        color = DashboardWidgetColor.DEFAULT,
        chartColor = DashboardWidgetColor.DEFAULT,
        chartStyle = DashboardChartStyle.BAR,
        metric = if (type.hasQuantityMetric) settings.metric else DashboardMetric.AMOUNT,
        noteFontSize = 16,
    ),
)

/**
 * A null optional id or day count passes its check through the != false pattern; only values that
 * are present are range-checked.
 */
fun DashboardWidgetSettings.isValid(): Boolean {
    // Merges the single productId into the list so the distinct cap of 100 counts it once when it
    // is also listed; 100 listed ids plus a different productId gives 101 and fails.
    val products = productIds + listOfNotNull(productId)
    val sources = sourceTypes
    // Same merge and cap as for products, applied to accounts.
    val accounts = accountIds + listOfNotNull(accountId)
    // Dates matter only for a CUSTOM period, which needs both dates with the start not after the
    // end.
    return title.length <= 100 &&
        note.length <= 10_000 &&
        limit in 1..50 &&
        noteFontSize in 8..32 &&
        dueWithinDays?.let { it in 0..365 } != false &&
        productId?.let { it > 0 } != false &&
        productIds.size <= 100 &&
        products.distinct().size <= 100 &&
        productIds.all { it > 0 } &&
        sources.size <= 3 &&
        sourceIds.size <= 100 &&
        sourceIds.all { it > 0 } &&
        accountIds.size <= 100 &&
        accounts.distinct().size <= 100 &&
        accountIds.all { it > 0 } &&
        projectId?.let { it > 0 } != false &&
        accountId?.let { it > 0 } != false &&
        shortcuts.size <= 80 &&
        shortcuts.all { it.length <= 80 } &&
        (period != DashboardPeriod.CUSTOM ||
            (startDate != null && endDate != null &&
                    startDate <= endDate))
}

/**
 * Requires version 1, at most 60 widgets with unique, pattern-matching ids and valid settings, and
 * at most 3 grids with distinct column counts, each checked against the widgets.
 */
fun DashboardLayout.isValid(): Boolean = version == 1 &&
        widgets.size <= 60 &&
        widgets.map { it.id }.distinct().size == widgets.size &&
        widgets.all { it.id.matches(dashboardWidgetIdPattern) && it.settings.isValid() } &&
        grids.size <= 3 &&
        grids.distinctBy { it.columns }.size == grids.size &&
        grids.all { it.isValid(widgets) }
