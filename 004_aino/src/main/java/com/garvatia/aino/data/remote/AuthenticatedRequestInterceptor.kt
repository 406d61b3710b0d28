/*
 * Runs before each request is sent: a request that carries an Authorization header, is not a
 * refresh_token call and lacks the AuthCircuitBreaker attribute first gets tokens from
 * refreshTokensBeforeAuthenticatedRequest. Its header is then rewritten with the returned access
 * token before the Sender executes it.
 */
package com.garvatia.aino.data.remote

import com.garvatia.aino.utils.TokenManager

import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.client.plugins.Sender
import io.ktor.client.plugins.auth.AuthCircuitBreaker
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.encodedPath

import java.util.concurrent.CancellationException

internal class AuthenticatedRequestInterceptor(
    private val httpClient: HttpClient,
    private val tokenManager: TokenManager
) {
    suspend operator fun invoke(
        sender: Sender,
        request: HttpRequestBuilder
    ): HttpClientCall {
        // Matched by path suffix, so a refresh call never asks for a refresh itself.
        val isRefreshRequest =
            request.url.encodedPath.endsWith("/refresh_token")
        val isAuthenticatedRequest =
            request.attributes.contains(AuthCircuitBreaker).not() &&
                isRefreshRequest.not() &&
                request.headers.contains(HttpHeaders.Authorization)

        // A null result aborts the request with CancellationException rather than sending it with
        // the old header.
        val latestTokens = if (isAuthenticatedRequest) {
            refreshTokensBeforeAuthenticatedRequest(
                client = httpClient,
                tokenManager = tokenManager
            ) ?: throw CancellationException(
                "Session ended before the authenticated request was sent"
            )
        } else {
            null
        }
        if (latestTokens != null) {
            // Removed first because append would add a second Authorization value instead of
            // replacing it.
            request.headers.remove(HttpHeaders.Authorization)
            request.headers.append(
                name = HttpHeaders.Authorization,
                value = "Bearer ${latestTokens.accessToken}"
            )
        }
        return sender.execute(request)
    }
}
