/*
 * Serializable widget record with an id, its type, and settings that default when missing from
 * input.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DashboardWidget(
    val id: String,
    val type: DashboardWidgetType,
    val settings: DashboardWidgetSettings = DashboardWidgetSettings(),
)
