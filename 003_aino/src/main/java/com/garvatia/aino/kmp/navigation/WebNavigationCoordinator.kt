/*
 * Keeps the latest route reported for each navigation layer, derives the one route the user sees,
 * and keeps the browser path in step with it. A pending request, built from a browser path at
 * initialization or on pop-state, holds a planned route stack and a canonical path. While a
 * request is pending, synchronization only settles it, replacing the history entry once the active
 * route reaches that path. With no request pending, each new active path is pushed. start attaches
 * the pop-state listener, and stop detaches it and clears all state.
 */
package com.garvatia.aino.kmp.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object WebNavigationCoordinator {
    /**
     * Latest route per layer, written by onRouteChanged, read by activeRoute and pruned by
     * clearInactiveChildren.
     */
    private val layerRoutes = mutableMapOf<WebNavLayer, Routes>()
    /**
     * Incremented before each request is built, so ids start at 1 and an older request id never
     * matches a newer request.
     */
    private var nextRequestId = 0L
    private val _activeBusinessId = MutableStateFlow<Long?>(null)
    /**
     * Built when the object is initialized, from the current browser path, and only when history
     * is supported.
     */
    private val _request = MutableStateFlow<WebNavigationRequest?>(initialBrowserRequest())
    private var removePopStateListener: (() -> Unit)? = null

    val request: StateFlow<WebNavigationRequest?> = _request.asStateFlow()
    val activeBusinessId: StateFlow<Long?> = _activeBusinessId.asStateFlow()

    fun start() {
        // The listener check means repeated start calls do nothing until stop resets it.
        if (!WebBrowserHistory.isSupported || removePopStateListener != null) return
        val currentPath = WebBrowserHistory.currentPath()
        // A new request is made only when the initial one doesn't match the normalized current
        // path, so an unchanged URL keeps its request and id.
        if (_request.value?.canonicalPath != normalizePath(currentPath)) {
            requestPath(currentPath)
        }
        removePopStateListener = WebBrowserHistory.addPopStateListener { path ->
            requestPath(path)
        }
    }

    fun stop() {
        removePopStateListener?.invoke()
        removePopStateListener = null
        layerRoutes.clear()
        // With the request null, a later start compares null against a path and always
        // re-requests.
        _request.value = null
        _activeBusinessId.value = null
    }

    fun onBusinessContextChanged(businessId: Long) {
        if (!WebBrowserHistory.isSupported || businessId <= 0L) return
        _activeBusinessId.value = businessId
        _request.value?.let { pending ->
            if (pending.plan.requiresBusinessContext && pending.businessId == null) {
                val canonicalPath = WebRouteCodec.pathFor(
                    route = pending.route,
                    businessId = businessId,
                    fromHome = pending.plan.home != null
                ) ?: pending.canonicalPath
                _request.value = pending.copy(
                    businessId = businessId,
                    canonicalPath = canonicalPath,
                )
            }
        }
        // Runs after the request update, so the new id can both form the active path and settle
        // the request.
        synchronizeActiveRoute()
    }

    fun clearBusinessContext() {
        if (!WebBrowserHistory.isSupported) return
        _activeBusinessId.value = null
    }

    fun isCurrentRequest(requestId: Long): Boolean = _request.value?.id == requestId

    fun rejectBusinessRequest(requestId: Long) {
        // Ignored once a newer request has replaced this one; otherwise the history entry is
        // replaced with the fallback path and a fresh request with a new id is made for it.
        if (_request.value?.id != requestId) return
        val fallbackPath = "/businesses"
        if (normalizePath(WebBrowserHistory.currentPath()) != fallbackPath) {
            WebBrowserHistory.replace(fallbackPath)
        }
        requestPath(fallbackPath)
    }

    fun cancelPendingRequestForUserNavigation() {
        if (!WebBrowserHistory.isSupported || _request.value == null) return
        // Clears the request first, then rewrites the current entry to the route actually shown;
        // any early return leaves the URL unchanged.
        _request.value = null
        val route = activeRoute() ?: return
        val businessId = _activeBusinessId.value
        if (route.requiresBusinessContextOnWeb() && businessId == null) return
        val routePath = WebRouteCodec.pathFor(route, businessId, fromHome = isHomeActive()) ?: return
        if (normalizePath(WebBrowserHistory.currentPath()) != routePath) {
            WebBrowserHistory.replace(routePath)
        }
    }

    fun onRouteChanged(layer: WebNavLayer, route: Routes) {
        if (!WebBrowserHistory.isSupported) return
        // Read before the write below, so a change of main route is detected and stale child
        // layers are dropped first.
        val previousMain = layerRoutes[WebNavLayer.MAIN]
        if (layer == WebNavLayer.MAIN && previousMain != route) {
            clearInactiveChildren(route)
        }
        layerRoutes[layer] = route
        // Drops the old operation route so a later OperationFlow on home can't resolve to it.
        if (layer == WebNavLayer.HOME && route !is Routes.OperationFlow) {
            layerRoutes.remove(WebNavLayer.OPERATION)
        }
        synchronizeActiveRoute()
    }

    private fun synchronizeActiveRoute() {
        if (!WebBrowserHistory.isSupported) return
        val route = activeRoute() ?: return
        val businessId = _activeBusinessId.value
        // A route that needs a business leaves history unchanged until an id is known.
        if (route.requiresBusinessContextOnWeb() && businessId == null) return
        val activePath = WebRouteCodec.pathFor(
            route = route,
            businessId = businessId,
            fromHome = isHomeActive()
        ) ?: return
        val pending = _request.value
        if (pending != null) {
            // A pending request is settled once the route stack reaches its canonical path.
            val sameBusiness = !pending.plan.requiresBusinessContext || pending.businessId == businessId
            // Intermediate routes of a planned stack don't match, so the URL stays put until the
            // stack reaches the request's path under the same business.
            if (sameBusiness && activePath == pending.canonicalPath) {
                if (normalizePath(WebBrowserHistory.currentPath()) != pending.canonicalPath) {
                    WebBrowserHistory.replace(pending.canonicalPath)
                }
                _request.value = null
            }
            return
        }
        // Paths equal to the current one are skipped, so repeated reports of the same route don't
        // add entries.
        if (normalizePath(WebBrowserHistory.currentPath()) != activePath) {
            WebBrowserHistory.push(activePath)
        }
    }

    private fun requestPath(path: String) {
        _request.value = navigationRequest(path)
    }

    private fun initialBrowserRequest(): WebNavigationRequest? =
        if (WebBrowserHistory.isSupported) navigationRequest(WebBrowserHistory.currentPath()) else null

    private fun navigationRequest(path: String): WebNavigationRequest? {
        // An unparseable path falls back to HomeTab; a route with no plan yields null and clears
        // any request.
        val location = WebRouteCodec.locationFromPath(path)
            ?: WebRouteLocation(route = Routes.HomeTab)
        val route = location.route
        val plan = WebNavigationPlanner.planFor(route, location.fromHome) ?: return null
        // Priority: the id in the path, then the id carried by a Subscription or Backup route
        // reached from home, then the active business only when the plan needs one.
        val businessId = when {
            location.businessId != null -> location.businessId
            location.fromHome && route is Routes.Subscription -> route.businessId
            location.fromHome && route is Routes.Backup -> route.businessId
            else -> null
        } ?: _activeBusinessId.value.takeIf { plan.requiresBusinessContext }
        val canonicalPath = WebRouteCodec.pathFor(
            route = route,
            businessId = businessId,
            fromHome = location.fromHome
        ) ?: "/"
        nextRequestId += 1
        return WebNavigationRequest(
            id = nextRequestId,
            route = route,
            businessId = businessId,
            canonicalPath = canonicalPath,
            plan = plan
        )
    }

    private fun clearInactiveChildren(newMain: Routes) {
        // The child layers are dropped while MAIN still holds the previous main route; the caller
        // stores the new one afterwards.
        when {
            newMain == Routes.Dashboard -> {
                layerRoutes.remove(WebNavLayer.DASHBOARD)
                layerRoutes.remove(WebNavLayer.HOME)
                layerRoutes.remove(WebNavLayer.BROWSE)
                layerRoutes.remove(WebNavLayer.BUSINESS)
                layerRoutes.remove(WebNavLayer.OPERATION)
            }
            newMain is Routes.OperationFlow -> {
                layerRoutes.remove(WebNavLayer.DASHBOARD)
                layerRoutes.remove(WebNavLayer.HOME)
                layerRoutes.remove(WebNavLayer.BROWSE)
                layerRoutes.remove(WebNavLayer.BUSINESS)
                layerRoutes.remove(WebNavLayer.OPERATION)
            }
            else -> layerRoutes.keys.retainAll { it == WebNavLayer.MAIN }
        }
    }

    /**
     * Picks the fromHome form of paths only when main is Dashboard and the dashboard tab is
     * HomeTab.
     */
    private fun isHomeActive(): Boolean =
        layerRoutes[WebNavLayer.MAIN] == Routes.Dashboard &&
        layerRoutes[WebNavLayer.DASHBOARD] == Routes.HomeTab

    /**
     * Descends from MAIN through the tab layer. On HomeTab, an OperationFlow on HOME yields
     * OPERATION's route when one is stored; for example, MAIN Dashboard, DASHBOARD HomeTab, HOME
     * an OperationFlow and no OPERATION entry yields that OperationFlow. Returns null when MAIN or
     * the chosen layer has no route.
     */
    private fun activeRoute(): Routes? {
        val mainRoute = layerRoutes[WebNavLayer.MAIN] ?: return null
        return when (mainRoute) {
            Routes.Dashboard -> when (layerRoutes[WebNavLayer.DASHBOARD]) {
                Routes.HomeTab -> (layerRoutes[WebNavLayer.HOME] as? Routes.OperationFlow)
                    ?.let { layerRoutes[WebNavLayer.OPERATION] ?: it }
                    ?: layerRoutes[WebNavLayer.HOME]
                Routes.BrowseTab -> layerRoutes[WebNavLayer.BROWSE]
                Routes.BusinessTab -> layerRoutes[WebNavLayer.BUSINESS]
                else -> layerRoutes[WebNavLayer.DASHBOARD]
            }
            is Routes.OperationFlow -> layerRoutes[WebNavLayer.OPERATION]
            else -> layerRoutes[WebNavLayer.MAIN]
        }
    }

    private fun normalizePath(path: String): String {
        // Round-trips through the codec so equivalent spellings compare equal; a path that can't
        // be parsed or re-encoded is returned unchanged.
        val location = WebRouteCodec.locationFromPath(path) ?: return path
        return WebRouteCodec.pathFor(location.route, location.businessId, location.fromHome) ?: path
    }
}
