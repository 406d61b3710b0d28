/*
 * Holds a business id and the route path left after it.
 */
package com.garvatia.aino.kmp.navigation

internal data class BusinessPathScope(
    val businessId: Long,
    val routePath: String
)
