/*
 * Serializable option; parentId and sourceType fall back to null when absent.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DashboardOption(
    val id: Long,
    val name: String,
    val parentId: Long? = null,
    val sourceType: SourceType? = null
)
