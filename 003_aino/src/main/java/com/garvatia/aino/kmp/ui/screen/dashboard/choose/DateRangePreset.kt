package com.garvatia.aino.kmp.ui.screen.dashboard.choose

/**
 * Names six preset date ranges, from Today up to FiscalYear.
 */
enum class DateRangePreset {
    Today,
    Yesterday,
    ThisWeek,
    ThisMonth,
    ThisYear,
    FiscalYear,
}
