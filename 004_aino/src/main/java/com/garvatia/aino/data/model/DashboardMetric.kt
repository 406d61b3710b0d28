/*
 * Two measures a dashboard can show, serialized by constant name.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class DashboardMetric {
    AMOUNT,
    QUANTITY
}
