package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * Position of a widget in the grid layout
 */
@Serializable
data class DashboardGridPosition(
    val widgetId: String,
    val row: Int,
    val column: Int
)
