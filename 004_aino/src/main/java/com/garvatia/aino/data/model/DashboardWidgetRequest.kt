/*
 * Serializable widget payload carrying no id; settings fall back to defaults when absent from
 * input.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DashboardWidgetRequest(
    val type: DashboardWidgetType,
    val settings: DashboardWidgetSettings = DashboardWidgetSettings(),
)
