/*
 * Groups the project, account, source and product option lists for a dashboard; a list missing
 * from the serialized input decodes as an empty list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DashboardOptionsResponse(
    val projects: List<DashboardOption> = emptyList(),
    val accounts: List<DashboardOption> = emptyList(),
    val sources: List<DashboardOption> = emptyList(),
    val products: List<DashboardOption> = emptyList()
)
