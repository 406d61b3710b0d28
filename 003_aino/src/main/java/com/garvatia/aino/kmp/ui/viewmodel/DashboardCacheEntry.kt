/*
 * Serializable pairing of a layout response with a pending flag, which defaults to false.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DashboardLayoutResponse
import kotlinx.serialization.Serializable

@Serializable
internal data class DashboardCacheEntry(
    val response: DashboardLayoutResponse,
    val pending: Boolean = false,
)
