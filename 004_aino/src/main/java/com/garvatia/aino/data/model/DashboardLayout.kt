/*
 * Holds a versioned dashboard made of its widgets and grid layouts.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, kotlinx.serialization treats each one as optional when
 * decoding.
 */
@Serializable
data class DashboardLayout(
    val version: Int = 1,
    val widgets: List<DashboardWidget> = emptyList(),
    val grids: List<DashboardGridLayout> = emptyList(),
)
