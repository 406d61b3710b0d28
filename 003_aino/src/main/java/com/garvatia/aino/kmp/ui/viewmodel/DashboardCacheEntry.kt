package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DashboardLayoutResponse
import kotlinx.serialization.Serializable

/**
 * Missing pending in stored data decodes as false, meaning not pending.
 */
@Serializable
private data class DashboardCacheEntry(
    val response: DashboardLayoutResponse,
    val pending: Boolean = false,
)
