/*
 * The result of parsing a web path: route, business scope and home-origin flag.
 */
package com.garvatia.aino.kmp.navigation

data class WebRouteLocation(
    val route: Routes,
    val businessId: Long? = null,
    val fromHome: Boolean = false,
)
