/*
 * Holds the localized words that dashboardChartLabel puts into quarter and week labels.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

data class DashboardChartText(
    val seasons: List<String>,
    val quarter: String,
    val week: String,
)
