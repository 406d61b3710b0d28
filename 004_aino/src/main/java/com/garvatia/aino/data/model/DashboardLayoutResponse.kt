/*
 * Carries a dashboard layout plus allowed widget types and shortcut ids; defaults make absent keys
 * decode as empty values.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DashboardLayoutResponse(
    val layout: DashboardLayout = DashboardLayout(),
    val allowedWidgetTypes: List<DashboardWidgetType> = emptyList(),
    val allowedShortcutIds: List<String> = emptyList(),
    val accessScope: String = ""
)
