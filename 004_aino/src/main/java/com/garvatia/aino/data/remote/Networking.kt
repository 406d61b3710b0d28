/*
 * Builds the app's Ktor HTTP client and coordinates bearer-token refresh around it. The client
 * takes its base endpoint from the configured connection type and adds language, time-zone and
 * platform headers to requests. Token loading and refresh are handed to the Auth plugin, while an
 * HttpSend interceptor can also refresh before a request goes out. Each refresh path here takes
 * refreshTokenMutex and reads the stored tokens again inside the lock. A refresh result is applied
 * only if the stored credentials still match those the refresh started from. Network outcomes are
 * reduced to success, invalid session or retry later, so callers can decide whether to drop the
 * session.
 */
package com.garvatia.aino.data.remote

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.RefreshTokenRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api
import com.garvatia.aino.platform.platform
import com.garvatia.aino.utils.AppConfig
import com.garvatia.aino.utils.ClientEnvironment
import com.garvatia.aino.utils.LanguageStore
import com.garvatia.aino.utils.TokenManager
import com.garvatia.aino.utils.localJson
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.Charsets
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.AuthCircuitBreaker
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLProtocol
import io.ktor.http.cio.ConnectionOptions
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Serializes token refreshes so that only one refresh request runs at a time.
internal val refreshTokenMutex = Mutex()

/**
 * The bearer setup compares the end of the encoded request path with this, as
 * AuthenticatedRequestInterceptor does.
 */
private const val refreshPathSuffix = "/refresh_token"

/**
 * Only DOMAIN uses HTTPS and leaves the port unset, so defaultRequest keeps the scheme's default
 * port; the other three cases use HTTP on port 8080.
 */
internal fun resolveNetworkEndpoint(
    connectionType: NetworkConnectionType = AppConfig.NETWORK_CONNECTION_TYPE,
): NetworkEndpoint = when (connectionType) {
    NetworkConnectionType.DEVELOPMENT_IP -> NetworkEndpoint(
        protocol = URLProtocol.HTTP,
        host = "10.33.104.151",
        port = 8080,
    )

    NetworkConnectionType.DEVELOPMENT_LOCAL -> NetworkEndpoint(
        protocol = URLProtocol.HTTP,
        host = "localhost",
        port = 8080,
    )

    NetworkConnectionType.IP -> NetworkEndpoint(
        protocol = URLProtocol.HTTP,
        host = "10.153.169.151",
        port = 8080,
    )

    NetworkConnectionType.DOMAIN -> NetworkEndpoint(
        protocol = URLProtocol.HTTPS,
        host = "api.backend.example",
    )
}

/**
 * Both callers in this file hold refreshTokenMutex while calling this. It returns the tokens to
 * retry with, or null when the session is gone.
 */
internal suspend fun refreshTokensWithLock(
    tokenManager: TokenManager,
    oldTokens: BearerTokens?,
    requestRefresh: suspend (String) -> RefreshAttemptResult,
): BearerTokens? {
    val currentTokens = tokenManager.getTokensAsync() ?: run {
        tokenManager.invalidateSession()
        return null
    }
    // Another coroutine already refreshed: if the caller saw access token A but B is now stored, B
    // is returned without a second network call.
    if (oldTokens != null && oldTokens.accessToken != currentTokens.accessToken) return currentTokens
    val refreshToken = currentTokens.refreshToken
    if (refreshToken.isNullOrBlank()) {
        tokenManager.invalidateSession()
        return null
    }
    val result = requestRefresh(refreshToken)
    // Tokens are read again after the network call because they may have been cleared or replaced
    // while it was suspended; in that case the stored state wins and this response is dropped.
    val latestTokens = tokenManager.getTokensAsync()
    if (!latestTokens.hasSameCredentialsAs(currentTokens)) return latestTokens
    return when (result) {
        is RefreshAttemptResult.Success -> tokenManager.applyTokenRefresh(
            expectedTokens = currentTokens,
            response = result.tokenResponse,
        )

        RefreshAttemptResult.InvalidSession -> tokenManager.applyTokenRefresh(
            expectedTokens = currentTokens,
            response = null,
        )

        // This is thrown rather than returned as null, so a passing failure stays distinct from
        // the null that means the session is gone.
        RefreshAttemptResult.RetryLater -> throw TokenRefreshTemporarilyUnavailableException()
    }
}

/**
 * A null receiver never matches. Both tokens are compared, so a change in only the refresh token
 * still counts as different credentials.
 */
private fun BearerTokens?.hasSameCredentialsAs(other: BearerTokens): Boolean =
    this != null && accessToken == other.accessToken && refreshToken == other.refreshToken

private suspend fun invalidateSessionForRefresh(
    tokenManager: TokenManager,
): SessionTokenRefreshResult {
    tokenManager.invalidateSession()
    return SessionTokenRefreshResult.INVALID_SESSION
}

/**
 * Posts the refresh token and sorts the outcome into one of three results.
 */
internal suspend fun HttpClient.requestTokenRefresh(
    refreshToken: String,
): RefreshAttemptResult {
    val response = try {
        post(Api.RefreshToken()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // AuthCircuitBreaker makes Ktor's Auth plugin skip this request, so the refresh call
            // cannot trigger bearer handling or another refresh for itself.
            attributes.put(AuthCircuitBreaker, Unit)
            setBody(RefreshTokenRequest(refreshToken))
        }
    } catch (cancellationException: CancellationException) {
        throw cancellationException
    } catch (_: Throwable) {
        return RefreshAttemptResult.RetryLater
    }

    return when (response.status) {
        HttpStatusCode.OK -> {
            // A 200 whose body fails to parse is treated as RetryLater, not as an invalid session.
            val tokenResponse = try {
                response.body<ApiTokenResponse>()
            } catch (cancellationException: CancellationException) {
                throw cancellationException
            } catch (_: Throwable) {
                return RefreshAttemptResult.RetryLater
            }
            RefreshAttemptResult.Success(tokenResponse)
        }

        // A 400 or 401 ends the session only when the body explicitly reports InvalidSession;
        // every other status is retried later.
        HttpStatusCode.BadRequest,
        HttpStatusCode.Unauthorized,
        -> if (response.hasExplicitInvalidSessionError()) {
            RefreshAttemptResult.InvalidSession
        } else {
            RefreshAttemptResult.RetryLater
        }

        else -> RefreshAttemptResult.RetryLater
    }
}

/**
 * An unreadable error body yields false, so an unclear failure never counts as an invalid session.
 */
private suspend fun HttpResponse.hasExplicitInvalidSessionError(): Boolean {
    val errorResponse = try {
        body<ErrorResponse>()
    } catch (cancellationException: CancellationException) {
        throw cancellationException
    } catch (_: Throwable) {
        return false
    }
    return errorResponse.status == StatusResponse.InvalidSession
}

/**
 * These cheap checks run outside the lock. With no tokens the result is INVALID_SESSION, and when
 * no refresh is due it is NOT_REQUIRED without touching the mutex. Passing false for
 * invalidateOnInvalidSession reports the outcome without calling invalidateSession.
 */
internal suspend fun refreshSessionTokensIfNeeded(
    client: HttpClient,
    tokenManager: TokenManager,
    invalidateOnInvalidSession: Boolean = true,
): SessionTokenRefreshResult {
    if (!tokenManager.hasTokensAsync()) {
        return if (invalidateOnInvalidSession) {
            invalidateSessionForRefresh(tokenManager)
        } else {
            SessionTokenRefreshResult.INVALID_SESSION
        }
    }
    if (!tokenManager.shouldRefreshAsync()) return SessionTokenRefreshResult.NOT_REQUIRED

    return refreshSessionTokensNow(
        client = client,
        tokenManager = tokenManager,
        invalidateOnInvalidSession = invalidateOnInvalidSession,
    )
}

/**
 * Refreshes even when shouldRefreshAsync is false. The snapshot taken before the lock shows
 * whether a concurrent refresh finished while this call was waiting.
 */
internal suspend fun refreshSessionTokensNow(
    client: HttpClient,
    tokenManager: TokenManager,
    invalidateOnInvalidSession: Boolean = true,
): SessionTokenRefreshResult {
    val tokensBeforeLock = tokenManager.getTokensAsync()
    if (tokensBeforeLock == null) {
        return if (invalidateOnInvalidSession) {
            invalidateSessionForRefresh(tokenManager)
        } else {
            SessionTokenRefreshResult.INVALID_SESSION
        }
    }

    return refreshTokenMutex.withLock {
        val currentTokens = tokenManager.getTokensAsync()
        when {
            currentTokens == null -> {
                if (invalidateOnInvalidSession) {
                    invalidateSessionForRefresh(tokenManager)
                } else {
                    SessionTokenRefreshResult.INVALID_SESSION
                }
            }

            // The access token changed while this call waited for the lock, so another caller
            // already refreshed and no request is sent.
            currentTokens.accessToken != tokensBeforeLock.accessToken ->
                SessionTokenRefreshResult.REFRESHED

            currentTokens.refreshToken.isNullOrBlank() -> {
                if (invalidateOnInvalidSession) {
                    invalidateSessionForRefresh(tokenManager)
                } else {
                    SessionTokenRefreshResult.INVALID_SESSION
                }
            }

            else -> {
                // The branch above rules out a blank refresh token; orEmpty only satisfies the
                // nullable type.
                val refreshResult = client.requestTokenRefresh(currentTokens.refreshToken.orEmpty())
                val latestTokens = tokenManager.getTokensAsync()
                // The stored tokens changed during the network call. Null means the session was
                // cleared elsewhere; otherwise the newer tokens count as refreshed and this
                // response is ignored.
                if (!latestTokens.hasSameCredentialsAs(currentTokens)) {
                    if (latestTokens == null) {
                        SessionTokenRefreshResult.INVALID_SESSION
                    } else {
                        SessionTokenRefreshResult.REFRESHED
                    }
                } else {
                    when (refreshResult) {
                        is RefreshAttemptResult.Success -> {
                            val refreshedTokens = tokenManager.applyTokenRefresh(
                                expectedTokens = currentTokens,
                                response = refreshResult.tokenResponse,
                            )
                            // A null from applyTokenRefresh is reported as INVALID_SESSION.
                            if (refreshedTokens == null) {
                                SessionTokenRefreshResult.INVALID_SESSION
                            } else {
                                SessionTokenRefreshResult.REFRESHED
                            }
                        }

                        RefreshAttemptResult.InvalidSession -> {
                            // invalidateOnInvalidSession is passed as the third positional
                            // argument. Any tokens still stored afterwards are reported as
                            // REFRESHED.
                            val remainingTokens = tokenManager.applyTokenRefresh(
                                expectedTokens = currentTokens,
                                response = null,
                                invalidateOnInvalidSession,
                            )
                            if (remainingTokens == null) {
                                SessionTokenRefreshResult.INVALID_SESSION
                            } else {
                                SessionTokenRefreshResult.REFRESHED
                            }
                        }

                        // RetryLater leaves the stored tokens as they are.
                        RefreshAttemptResult.RetryLater -> SessionTokenRefreshResult.RETRY_LATER
                    }
                }
            }
        }
    }
}

/**
 * Returns the stored tokens unchanged when no refresh is due, or null with no tokens stored, in
 * which case the session is not invalidated. The pre-lock tokens are passed as oldTokens, so a
 * refresh that finished while this call waited is reused.
 */
internal suspend fun refreshTokensBeforeAuthenticatedRequest(
    client: HttpClient,
    tokenManager: TokenManager,
): BearerTokens? {
    val currentTokens = tokenManager.getTokensAsync() ?: return null
    if (!tokenManager.shouldRefreshAsync()) return currentTokens
    return refreshTokenMutex.withLock {
        refreshTokensWithLock(tokenManager, currentTokens) { refreshToken ->
            client.requestTokenRefresh(refreshToken)
        }
    }
}

fun httpClient(
    tokenManager: TokenManager,
    languageStore: LanguageStore,
    endpoint: NetworkEndpoint = resolveNetworkEndpoint(),
) = HttpClient {
    install(Resources)

    install(Logging) {
        // Headers are logged only for DEVELOPMENT_IP, and Authorization is masked so tokens never
        // reach the log.
        level = if (AppConfig.NETWORK_CONNECTION_TYPE == NetworkConnectionType.DEVELOPMENT_IP) {
            LogLevel.HEADERS
        } else {
            LogLevel.NONE
        }
        sanitizeHeader { it == HttpHeaders.Authorization }
    }

    install(ContentNegotiation) {
        json(localJson)
    }

    install(Auth) {
        bearer {
            // With caching off, the bearer provider calls loadTokens again instead of keeping its
            // own copy, so tokens written by the refresh functions above are picked up.
            cacheTokens = false
            loadTokens {
                TokenLoader(tokenManager)()
            }
            refreshTokens {
                TokenRefreshHandler(tokenManager)(this)
            }
            // Authorization is attached up front to every request except those whose path ends
            // with the refresh suffix.
            sendWithoutRequest { request ->
                !request.url.encodedPath.endsWith(refreshPathSuffix)
            }
        }
    }

    install("ProactiveTokenRefresh") {
        // The client is captured so the interceptor can send refresh requests through this same
        // client.
        val httpClient = this
        // Refreshes tokens that are about to expire before sending the request.
        plugin(HttpSend).intercept { request ->
            AuthenticatedRequestInterceptor(httpClient, tokenManager)(this, request)
        }
    }

    Charsets {
        register(Charsets.UTF_8)
    }

    install(HttpTimeout) {
        // Values are in milliseconds: 60 s for a whole request, and 30 s each for connecting and
        // for socket inactivity.
        requestTimeoutMillis = 60_000
        connectTimeoutMillis = 30_000
        socketTimeoutMillis = 30_000
    }


    defaultRequest {
        header(HttpHeaders.AcceptLanguage, languageStore.current.name.lowercase())
        header("X-Time-Zone", ClientEnvironment.timeZoneId)
        header("Platform", platform)
        // Non-web platforms send Connection: close, so the server is asked not to reuse the
        // connection.
        if (platform != Platform.WEB) header(HttpHeaders.Connection, ConnectionOptions.Close)

        url {
            protocol = endpoint.protocol
            host = endpoint.host
            // The port is set only when the endpoint defines one.
            endpoint.port?.let { port = it }
        }
    }
}
