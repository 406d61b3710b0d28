/*
 * Lists the selectable dashboard time ranges; each is serialized under its constant name, so
 * renaming a constant changes its encoded value.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class DashboardPeriod {
    FISCAL_YEAR,
    THIS_YEAR,
    THIS_MONTH,
    THIS_WEEK,
    TODAY,
    YESTERDAY,
    LAST_WEEK,
    LAST_30_DAYS,
    THIS_QUARTER,
    LAST_MONTH,
    LAST_QUARTER,
    LAST_YEAR,
    CUSTOM
}
