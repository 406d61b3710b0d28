/*
 * Bundles a route with its business id, canonical path and plan.
 */
package com.garvatia.aino.kmp.navigation

data class WebNavigationRequest(
    val id: Long,
    val route: Routes,
    val businessId: Long?,
    val canonicalPath: String,
    val plan: WebNavigationPlan,
)
