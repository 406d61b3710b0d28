/*
 * Handles a Ktor bearer refresh callback by reading the access token from the failed call's
 * Authorization header. Under refreshTokenMutex, it passes that token to refreshTokensWithLock
 * along with the client's requestTokenRefresh.
 */
package com.garvatia.aino.data.remote

import com.garvatia.aino.utils.TokenManager

import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.RefreshTokensParams
import io.ktor.http.HttpHeaders

import kotlinx.coroutines.sync.withLock

internal class TokenRefreshHandler(
    private val tokenManager: TokenManager
) {
    suspend operator fun invoke(params: RefreshTokensParams): BearerTokens? {
        val rejectedAccessToken = params.response.call.request.headers[HttpHeaders.Authorization]
            ?.removePrefix("Bearer ")

        return refreshTokenMutex.withLock {
            // The rejected header's token wins over params.oldTokens, and its refresh token is
            // left null.
            val tokens = rejectedAccessToken
                ?.let { BearerTokens(it, null) }
                ?: params.oldTokens
            refreshTokensWithLock(tokenManager, tokens, params.client::requestTokenRefresh)
        }
    }
}
