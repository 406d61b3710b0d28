package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * Serializable grid layout model for widget positioning
 */
@Serializable
data class DashboardGridLayout(
    val columns: Int,
    val rowHeights: List<Int> = emptyList(),
    val positions: List<DashboardGridPosition> = emptyList(),
    val version: Int = 1
)
