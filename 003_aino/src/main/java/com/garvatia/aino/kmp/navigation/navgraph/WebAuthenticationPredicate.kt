/*
 * Decides whether a web navigation request may proceed. Requests that need no authentication pass.
 * Otherwise the current route must not be a web authentication destination, and the request must
 * match the active web business id. The tokens must also show an authenticated session.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.runtime.State

import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavigationRequest
import com.garvatia.aino.kmp.navigation.isWebAuthenticationDestination
import com.garvatia.aino.kmp.navigation.matchesActiveBusinessContext
import com.garvatia.aino.utils.TokenManager

internal suspend fun isWebNavigationAuthorized(
    tokenManager: TokenManager,
    request: WebNavigationRequest,
    currentRoute: Routes,
    activeWebBusinessId: State<Long>
): Boolean {
    if (!request.plan.requiresAuthentication) return true

    if (
        currentRoute.isWebAuthenticationDestination() ||
        !request.matchesActiveBusinessContext(activeWebBusinessId.value)
    ) {
        return false
    }

    // Tokens are checked first, so the session check is only awaited when tokens exist.
    return if (!tokenManager.hasTokensAsync()) {
        false
    } else {
        tokenManager.isAuthenticatedSessionAsync()
    }
}
