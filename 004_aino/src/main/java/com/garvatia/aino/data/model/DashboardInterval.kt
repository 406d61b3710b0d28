package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * Time interval used by the dashboard
 */
@Serializable
enum class DashboardInterval {
    /**
     * Serialized by constant name, so renaming breaks stored values.
     */
    DAILY,
    WEEKLY,
    MONTHLY,
    QUARTERLY,
}
