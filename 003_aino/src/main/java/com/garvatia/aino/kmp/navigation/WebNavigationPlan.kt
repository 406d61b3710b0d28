/*
 * Gives the route each navigation layer should reach for a web request, with null for layers the
 * plan leaves alone. routeFor maps each layer to its field, and requiresBusinessContext decides
 * whether the coordinator attaches a business id.
 */
package com.garvatia.aino.kmp.navigation

data class WebNavigationPlan(
    val main: Routes,
    val dashboard: Routes? = null,
    val home: Routes? = null,
    val browse: Routes? = null,
    val business: Routes? = null,
    val operation: Routes? = null,
) {
    /**
     * True for every main route except the four listed.
     */
    val requiresAuthentication: Boolean
        get() = main != Routes.Phone &&
            main != Routes.SignUp &&
            main !is Routes.ResetPassword &&
            main != Routes.Splash

    val requiresBusinessContext: Boolean
        get() = main == Routes.Dashboard || main is Routes.OperationFlow

    fun routeFor(layer: WebNavLayer): Routes? = when (layer) {
        WebNavLayer.MAIN -> main
        WebNavLayer.DASHBOARD -> dashboard
        WebNavLayer.HOME -> home
        WebNavLayer.BROWSE -> browse
        WebNavLayer.BUSINESS -> business
        WebNavLayer.OPERATION -> operation
    }
}
