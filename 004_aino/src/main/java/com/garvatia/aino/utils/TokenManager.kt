/*
 * Stores the bearer token pair, their expirations in epoch seconds, the auth session state, a
 * pending sign-in phone and an optional suspended copy of an authenticated session through
 * PreferencesHelper. Unless that storage is shared with other tabs, an in-memory cache sits in
 * front of it. Each reader has a blocking form using getBlocking* and a suspend form that takes
 * the first value of the preference flow, and both forms read the same keys. Writes of stored
 * tokens or session state run under stateMutex and go to storage in one setValues call, then
 * update the cache and bump tokenCacheGeneration so an in-flight getTokensAsync drops its stale
 * reads. Refresh results pass through applyTokenRefresh, whose token comparison lets only the
 * first of racing refreshes persist. By default, a failed refresh clears storage and emits on
 * sessionInvalidations.
 */
package com.garvatia.aino.utils

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.PreferencesKeys
import com.garvatia.aino.platform.PreferencesHelper
import io.ktor.client.plugins.auth.providers.BearerTokens
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.time.Clock
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class TokenManager(
    private val preferencesHelper: PreferencesHelper,
) {
    /**
     * Returned directly only when useMemoryCache is true and both tokens are non-blank. Otherwise
     * it is refilled from each storage read.
     */
    private var cachedTokens: BearerTokens? = null
    // Bumped whenever the cached tokens are replaced or cleared.
    private var tokenCacheGeneration = 0L
    /**
     * Epoch seconds. A value of 0 means not loaded, which makes the expiration getters read
     * storage again.
     */
    private var accessTokenExpiration: Long = 0
    private var refreshTokenExpiration: Long = 0
    /**
     * Null means not loaded. Only a successfully parsed state is stored here, and clearTokenCache
     * resets it.
     */
    private var cachedSessionState: AuthSessionState? = null
    /**
     * In-memory copy of the stored suspended snapshot, consulted only when useMemoryCache is true.
     */
    private var suspendedAuthenticatedSession: AuthTokenSnapshot? = null
    /**
     * The kotlinx Mutex is not reentrant. Code inside withLock must therefore call unlocked
     * helpers such as persistTokens, clearStoredTokens and getTokensAsync, not the public locking
     * methods, which would wait on themselves.
     */
    private val stateMutex = Mutex()
    /**
     * One buffer slot lets tryEmit hand a signal to a busy collector. A further signal while the
     * slot is full is dropped, and with no collector nothing is kept.
     */
    private val _sessionInvalidations = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    // Memory caching is only safe when the storage isn't shared with other tabs.
    private val useMemoryCache = !preferencesHelper.isSharedWithOtherTabs

    /**
     * Emits after invalidateSession, or after applyTokenRefresh clears storage for a refresh that
     * returned no response.
     */
    val sessionInvalidations: SharedFlow<Unit> = _sessionInvalidations.asSharedFlow()

    /**
     * Returns the bare access token with no scheme prefix, or an empty string when either token is
     * missing.
     */
    fun getAuthorization(): String {
        val tokens = getTokens()
        val authHeader = tokens?.accessToken ?: ""
        return authHeader
    }

    /**
     * Blocking read. Both tokens must be non-blank. A missing token drops the whole memory cache,
     * session state included, so later reads go to storage.
     */
    fun getTokens(): BearerTokens? {
        val memoryCache = cachedTokens
        if (useMemoryCache && memoryCache != null && memoryCache.accessToken.isNotBlank() && !memoryCache.refreshToken.isNullOrBlank()) {
            return memoryCache
        }

        val accessToken = preferencesHelper.getBlockingString("api_token")
        val refreshToken = preferencesHelper.getBlockingString("refresh_token")
        if (accessToken.isBlank() || refreshToken.isBlank()) {
            clearTokenCache()
            return null
        }

        val storedAccessExpiration = preferencesHelper.getBlockingLong("api_token_expiration")
        // The JWT exp claim wins over the stored expiration, which covers tokens whose payload
        // can't be decoded.
        accessTokenExpiration = accessToken.jwtExpirationEpochSeconds() ?: storedAccessExpiration
        refreshTokenExpiration = preferencesHelper.getBlockingLong("refresh_token_expiration")

        val tokens = BearerTokens(
            accessToken = accessToken,
            refreshToken = refreshToken
        )

        // Filled even when useMemoryCache is false, although that mode never returns it from the
        // fast path above.
        cachedTokens = tokens

        return tokens
    }

    suspend fun getTokensAsync(): BearerTokens? {
        // With storage shared across tabs, the blocking path re-reads every key on each call.
        if (!useMemoryCache) return getTokens()

        cachedTokens?.takeIf { it.accessToken.isNotBlank() && !it.refreshToken.isNullOrBlank() }?.let { return it }
        // Captures the generation before the suspending reads. For example, 3 is captured here, a
        // saveTokens during the reads makes it 4, and the values read below are discarded in
        // favour of that newer cache.
        val generation = tokenCacheGeneration

        val accessToken = preferencesHelper.getString("api_token").first()
        val refreshToken = preferencesHelper.getString("refresh_token").first()
        if (accessToken.isBlank() || refreshToken.isBlank()) {
            // Only the token cache is dropped here. Unlike getTokens, this keeps the expirations
            // and the session state.
            cachedTokens = null
            return null
        }

        val storedAccessExpiration = preferencesHelper.getLong("api_token_expiration").first()
        val accessExpiration = accessToken.jwtExpirationEpochSeconds() ?: storedAccessExpiration
        val refreshExpiration = preferencesHelper.getLong("refresh_token_expiration").first()
        // A writer that cached or cleared tokens during the reads above holds newer values.
        if (generation != tokenCacheGeneration) return cachedTokens
        accessTokenExpiration = accessExpiration
        refreshTokenExpiration = refreshExpiration

        val tokens = BearerTokens(
            accessToken = accessToken,
            refreshToken = refreshToken
        )
        cachedTokens = tokens
        // Keep the stored expiration in line with the one read from the JWT.
        if (accessExpiration != storedAccessExpiration) {
            preferencesHelper.setLong("api_token_expiration", accessExpiration)
        }
        return tokens
    }

    suspend fun updateTokens(response: ApiTokenResponse) {
        // Running persistTokens under the lock keeps its storage write and cache update from
        // interleaving with other guarded writes.
        stateMutex.withLock { persistTokens(response) }
    }

    suspend fun saveTokens(
        accessToken: String,
        refreshToken: String,
        accessExpiration: Long,
        refreshExpiration: Long
    ) {
        stateMutex.withLock {
            // Writes both tokens and both expirations in one setValues call, then updates the
            // cache. The stored session state is left as it is.
            preferencesHelper.setValues(
                stringValues = mapOf(
                    "api_token" to accessToken,
                    "refresh_token" to refreshToken
                ),
                longValues = mapOf(
                    "api_token_expiration" to accessExpiration,
                    "refresh_token_expiration" to refreshExpiration
                )
            )
            cacheTokens(
                accessToken = accessToken,
                refreshToken = refreshToken,
                accessExpiration = accessExpiration,
                refreshExpiration = refreshExpiration
            )
        }
    }

    private fun cacheTokens(
        accessToken: String,
        refreshToken: String,
        accessExpiration: Long,
        refreshExpiration: Long
    ) {
        cachedTokens = BearerTokens(accessToken = accessToken, refreshToken = refreshToken)
        // The bump tells a concurrent getTokensAsync that its reads are stale.
        tokenCacheGeneration++
        accessTokenExpiration = accessExpiration
        refreshTokenExpiration = refreshExpiration
    }

    /**
     * Clears memory only and takes no lock. Storage is untouched, so the next read reloads from
     * it.
     */
    fun clearTokenCache() {
        cachedTokens = null
        tokenCacheGeneration++
        accessTokenExpiration = 0
        refreshTokenExpiration = 0
        cachedSessionState = null
    }

    suspend fun clearTokens() {
        stateMutex.withLock { clearStoredTokens() }
    }

    private suspend fun clearStoredTokens() {
        // Blanks every auth and suspended key, turning tokens into empty strings and expirations
        // into 0, which the readers treat as absent. Callers must already hold stateMutex.
        preferencesHelper.setValues(
            stringValues = (PreferencesKeys.AUTH_STRING_KEYS + PreferencesKeys.AUTH_SUSPENDED_STRING_KEYS)
                .associateWith { "" },
            longValues = (PreferencesKeys.AUTH_LONG_KEYS + PreferencesKeys.AUTH_SUSPENDED_LONG_KEYS)
                .associateWith { 0L }
        )
        clearTokenCache()
        suspendedAuthenticatedSession = null
    }

    suspend fun invalidateSession() {
        clearTokens()
        // tryEmit doesn't suspend; the buffer on _sessionInvalidations decides whether the signal
        // is kept.
        _sessionInvalidations.tryEmit(Unit)
    }

    fun hasTokens(): Boolean {
        val hasTokens = getTokens() != null
        return hasTokens
    }

    suspend fun hasTokensAsync(): Boolean = getTokensAsync() != null

    fun shouldRefresh(leewaySeconds: Long = EXPIRATION_LEEWAY_SECONDS): Boolean {
        val expiration = getAccessTokenExpiration()
        // An unknown expiration (0) never asks for a refresh.
        if (expiration == 0L) return false
        val now = currentEpochSeconds()
        // For example, an expiration of 1000 with the 30-second leeway reports true from now = 970
        // onward.
        return now >= (expiration - leewaySeconds)
    }

    suspend fun shouldRefreshAsync(leewaySeconds: Long = EXPIRATION_LEEWAY_SECONDS): Boolean {
        val expiration = getAccessTokenExpirationAsync()
        if (expiration == 0L) return false
        val now = currentEpochSeconds()
        return now >= (expiration - leewaySeconds)
    }

    fun isRefreshTokenExpired(): Boolean {
        val expiration = getRefreshTokenExpiration()
        // Unlike shouldRefresh, an unknown expiration counts as expired, and an expiration equal
        // to now also counts.
        if (expiration == 0L) return true
        val now = currentEpochSeconds()
        return now >= expiration
    }

    suspend fun isRefreshTokenExpiredAsync(): Boolean {
        val expiration = getRefreshTokenExpirationAsync()
        if (expiration == 0L) return true
        return currentEpochSeconds() >= expiration
    }

    fun getRefreshToken(): String? {
        return getTokens()?.refreshToken
    }

    suspend fun updateSessionState(sessionState: AuthSessionState) {
        stateMutex.withLock {
            preferencesHelper.setValues(
                stringValues = buildMap {
                put("auth_session_state", sessionState.name)
                // Becoming AUTHENTICATED also wipes the pending sign-in phone and every
                // suspended-session key in the same write. Other states store only the name.
                if (sessionState == AuthSessionState.AUTHENTICATED) {
                    put("auth_pending_country_code", "")
                    put("auth_pending_phone", "")
                    PreferencesKeys.AUTH_SUSPENDED_STRING_KEYS.forEach { put(it, "") }
                }
            },
                longValues = buildMap {
                    if (sessionState == AuthSessionState.AUTHENTICATED) {
                        PreferencesKeys.AUTH_SUSPENDED_LONG_KEYS.forEach { put(it, 0L) }
                    }
                }
            )
            cachedSessionState = sessionState
            if (sessionState == AuthSessionState.AUTHENTICATED) suspendedAuthenticatedSession = null
        }
    }

    fun getSessionState(): AuthSessionState? {
        val cachedState = cachedSessionState
        // Only a non-null state is cached, so a blank or unknown stored name is re-read on every
        // call.
        if (useMemoryCache && cachedState != null) return cachedState
        val sessionValue = preferencesHelper.getBlockingString("auth_session_state").takeIf { it.isNotBlank() }
        val state = sessionValue?.let { value ->
            runCatching { AuthSessionState.valueOf(value) }.getOrNull()
        }
        state?.let { cachedSessionState = it }
        return state
    }

    suspend fun getSessionStateAsync(): AuthSessionState? {
        if (!useMemoryCache) return getSessionState()

        val cachedState = cachedSessionState
        if (cachedState != null) return cachedState
        val sessionValue = preferencesHelper.getString("auth_session_state")
            .first()
            .takeIf { it.isNotBlank() }

        val state = sessionValue?.let { value ->
            runCatching { AuthSessionState.valueOf(value) }.getOrNull()
        }
        state?.let { cachedSessionState = it }
        return state
    }

    fun isAuthenticatedSession(): Boolean {
        return getSessionState() == AuthSessionState.AUTHENTICATED
    }

    suspend fun isAuthenticatedSessionAsync(): Boolean {
        return getSessionStateAsync() == AuthSessionState.AUTHENTICATED
    }

    suspend fun savePendingAuthContext(countryCode: String, phone: String) {
        stateMutex.withLock {
            // Writes only the two pending keys; tokens and session state stay as they are.
            preferencesHelper.setValues(
                stringValues = mapOf(
                    "auth_pending_country_code" to countryCode,
                    "auth_pending_phone" to phone
                ),
                longValues = emptyMap()
            )
        }
    }

    /**
     * Always read from storage and never cached. Both fields must be non-blank.
     */
    fun getPendingAuthContext(): PendingAuthContext? {
        val countryCode = preferencesHelper.getBlockingString("auth_pending_country_code")
        val phone = preferencesHelper.getBlockingString("auth_pending_phone")
        if (countryCode.isBlank() || phone.isBlank()) return null
        return PendingAuthContext(countryCode = countryCode, phone = phone)
    }

    suspend fun getPendingAuthContextAsync(): PendingAuthContext? {
        val countryCode = preferencesHelper.getString("auth_pending_country_code").first()
        val phone = preferencesHelper.getString("auth_pending_phone").first()
        if (countryCode.isBlank() || phone.isBlank()) return null
        return PendingAuthContext(countryCode = countryCode, phone = phone)
    }

    suspend fun clearPendingAuthContext() {
        stateMutex.withLock {
            preferencesHelper.setValues(
                stringValues = mapOf(
                    "auth_pending_country_code" to "",
                    "auth_pending_phone" to ""
                ),
                longValues = emptyMap()
            )
        }
    }

    /**
     * Copies the live tokens, their expirations and the pending context into the suspended keys.
     * It returns false without writing unless both tokens exist and the state is AUTHENTICATED.
     * The active tokens and state stay in place.
     */
    suspend fun suspendAuthenticatedSession(): Boolean {
        return stateMutex.withLock {
            val tokens = getTokensAsync() ?: return@withLock false
            if (getSessionStateAsync() != AuthSessionState.AUTHENTICATED) return@withLock false

            AuthTokenSnapshot(
                accessToken = tokens.accessToken,
                refreshToken = tokens.refreshToken.orEmpty(),
                accessExpiration = getAccessTokenExpirationAsync(),
                refreshExpiration = getRefreshTokenExpirationAsync(),
                pendingAuthContext = getPendingAuthContextAsync()
            ).also { snapshot ->
                persistSuspendedAuthenticatedSession(snapshot)
                suspendedAuthenticatedSession = snapshot
            }
            true
        }
    }

    suspend fun restoreSuspendedAuthenticatedSession(): Boolean {
        return stateMutex.withLock {
            // With the memory cache, the in-memory copy is used first. Otherwise the stored
            // suspended keys are read, and a missing or incomplete snapshot returns false.
            val snapshot = (if (useMemoryCache) suspendedAuthenticatedSession else null)
                ?: getSuspendedAuthenticatedSessionAsync()
                ?: return@withLock false
            // One write restores the tokens, expirations, AUTHENTICATED state and pending context,
            // and blanks the suspended keys, so a snapshot can be restored only once.
            preferencesHelper.setValues(
                stringValues = buildMap {
                put("api_token", snapshot.accessToken)
                put("refresh_token", snapshot.refreshToken)
                put("auth_session_state", AuthSessionState.AUTHENTICATED.name)
                put("auth_pending_country_code", snapshot.pendingAuthContext?.countryCode.orEmpty())
                put("auth_pending_phone", snapshot.pendingAuthContext?.phone.orEmpty())
                PreferencesKeys.AUTH_SUSPENDED_STRING_KEYS.forEach { put(it, "") }
            },
                longValues = buildMap {
                    put("api_token_expiration", snapshot.accessExpiration)
                    put("refresh_token_expiration", snapshot.refreshExpiration)
                    PreferencesKeys.AUTH_SUSPENDED_LONG_KEYS.forEach { put(it, 0L) }
                }
            )
            cacheTokens(
                accessToken = snapshot.accessToken,
                refreshToken = snapshot.refreshToken,
                accessExpiration = snapshot.accessExpiration,
                refreshExpiration = snapshot.refreshExpiration
            )
            cachedSessionState = AuthSessionState.AUTHENTICATED
            suspendedAuthenticatedSession = null
            true
        }
    }

    /**
     * Checks memory first when caching. The stored keys must pass the same completeness checks
     * that restore uses.
     */
    suspend fun hasSuspendedAuthenticatedSessionAsync(): Boolean =
        (useMemoryCache && suspendedAuthenticatedSession != null) || getSuspendedAuthenticatedSessionAsync() != null

    private suspend fun persistTokens(response: ApiTokenResponse) {
        val nowSec = currentEpochSeconds()
        // Caller must hold stateMutex. The access expiry prefers the JWT exp claim and falls back
        // to now + expiresIn; for example, now 1000 and expiresIn 3600 with no readable claim give
        // 4600. The refresh expiry is always now + refreshExpiresIn.
        val accessExp = response.apiToken.jwtExpirationEpochSeconds() ?: (nowSec + response.expiresIn)
        val refreshExp = nowSec + response.refreshExpiresIn

        preferencesHelper.setValues(
            stringValues = buildMap {
            put("api_token", response.apiToken)
            put("refresh_token", response.refreshToken)
            put("auth_session_state", response.sessionState.name)
            if (response.sessionState == AuthSessionState.AUTHENTICATED) {
                put("auth_pending_country_code", "")
                put("auth_pending_phone", "")
                PreferencesKeys.AUTH_SUSPENDED_STRING_KEYS.forEach { put(it, "") }
            }
        },
            longValues = buildMap {
                put("api_token_expiration", accessExp)
                put("refresh_token_expiration", refreshExp)
                if (response.sessionState == AuthSessionState.AUTHENTICATED) {
                    PreferencesKeys.AUTH_SUSPENDED_LONG_KEYS.forEach { put(it, 0L) }
                }
            }
        )
        cacheTokens(
            accessToken = response.apiToken,
            refreshToken = response.refreshToken,
            accessExpiration = accessExp,
            refreshExpiration = refreshExp
        )
        cachedSessionState = response.sessionState
        if (response.sessionState == AuthSessionState.AUTHENTICATED) {
            suspendedAuthenticatedSession = null
        }
    }

    /**
     * Applies the outcome of a refresh that started from expectedTokens. It returns null when no
     * tokens are stored, the current pair when another caller already replaced it, and the new
     * pair after persisting a response. A null response returns null, and it clears storage and
     * signals sessionInvalidations only when invalidateOnInvalidSession is true.
     */
    internal suspend fun applyTokenRefresh(
        expectedTokens: BearerTokens,
        response: ApiTokenResponse?,
        invalidateOnInvalidSession: Boolean = true
    ): BearerTokens? {
        return stateMutex.withLock {
            val current = getTokensAsync() ?: return@withLock null
            // The tokens were already replaced by another caller; hand back the current ones.
            if (
                current.accessToken != expectedTokens.accessToken ||
                current.refreshToken != expectedTokens.refreshToken
            ) {
                return@withLock current
            }

            if (response != null) {
                persistTokens(response)
                return@withLock BearerTokens(
                    accessToken = response.apiToken,
                    refreshToken = response.refreshToken
                )
            }

            if (invalidateOnInvalidSession) {
                clearStoredTokens()
                _sessionInvalidations.tryEmit(Unit)
            }
            null
        }
    }

    private suspend fun persistSuspendedAuthenticatedSession(snapshot: AuthTokenSnapshot) {
        // A missing pending context is stored as two empty strings, which
        // getSuspendedAuthenticatedSessionAsync reads back as null.
        preferencesHelper.setValues(
            stringValues = mapOf(
                "auth_suspended_api_token" to snapshot.accessToken,
                "auth_suspended_refresh_token" to snapshot.refreshToken,
                "auth_suspended_pending_country_code" to snapshot.pendingAuthContext?.countryCode.orEmpty(),
                "auth_suspended_pending_phone" to snapshot.pendingAuthContext?.phone.orEmpty()
            ),
            longValues = mapOf(
                "auth_suspended_api_token_expiration" to snapshot.accessExpiration,
                "auth_suspended_refresh_token_expiration" to snapshot.refreshExpiration
            )
        )
    }

    private suspend fun getSuspendedAuthenticatedSessionAsync(): AuthTokenSnapshot? {
        val accessToken = preferencesHelper.getString("auth_suspended_api_token").first()
        val refreshToken = preferencesHelper.getString("auth_suspended_refresh_token").first()
        if (accessToken.isBlank() || refreshToken.isBlank()) return null

        val accessExpiration = preferencesHelper.getLong("auth_suspended_api_token_expiration").first()
        val refreshExpiration = preferencesHelper.getLong("auth_suspended_refresh_token_expiration").first()
        // Requires non-blank tokens and positive expirations, so the blanks and zeros written by
        // clearStoredTokens and restore mean there is no snapshot.
        if (accessExpiration <= 0L || refreshExpiration <= 0L) return null

        val countryCode = preferencesHelper.getString("auth_suspended_pending_country_code").first()
        val phone = preferencesHelper.getString("auth_suspended_pending_phone").first()
        val pendingAuthContext = if (countryCode.isBlank() || phone.isBlank()) {
            null
        } else {
            PendingAuthContext(countryCode = countryCode, phone = phone)
        }

        return AuthTokenSnapshot(
            accessToken = accessToken,
            refreshToken = refreshToken,
            accessExpiration = accessExpiration,
            refreshExpiration = refreshExpiration,
            pendingAuthContext = pendingAuthContext
        )
    }

    private fun getAccessTokenExpiration(): Long {
        // Without the memory cache, getTokens reloads the field from storage on each call. When
        // tokens are missing it resets the field to 0, so shouldRefresh gives false and
        // isRefreshTokenExpired gives true.
        if (!useMemoryCache) {
            getTokens()
            return accessTokenExpiration
        }
        // With caching, a 0 triggers a storage read, and a stored 0 is re-read on every call.
        if (accessTokenExpiration == 0L) {
            accessTokenExpiration = preferencesHelper.getBlockingLong("api_token_expiration")
        }
        return accessTokenExpiration
    }

    private suspend fun getAccessTokenExpirationAsync(): Long {
        // Shared storage falls back to the blocking getter.
        if (!useMemoryCache) return getAccessTokenExpiration()
        if (accessTokenExpiration == 0L) {
            accessTokenExpiration = preferencesHelper.getLong("api_token_expiration").first()
        }
        return accessTokenExpiration
    }

    private fun getRefreshTokenExpiration(): Long {
        if (!useMemoryCache) {
            getTokens()
            return refreshTokenExpiration
        }
        if (refreshTokenExpiration == 0L) {
            refreshTokenExpiration = preferencesHelper.getBlockingLong("refresh_token_expiration")
        }
        return refreshTokenExpiration
    }

    private suspend fun getRefreshTokenExpirationAsync(): Long {
        // Shared storage falls back to the blocking getter, as with the access expiration.
        if (!useMemoryCache) return getRefreshTokenExpiration()
        if (refreshTokenExpiration == 0L) {
            refreshTokenExpiration = preferencesHelper.getLong("refresh_token_expiration").first()
        }
        return refreshTokenExpiration
    }

    companion object {
        /**
         * Refresh is reported due this many seconds before the access token expires.
         */
        private const val EXPIRATION_LEEWAY_SECONDS = 30L
    }
}

/**
 * A suspended authenticated session: both tokens with their expiry (epoch seconds) and the
 * pending sign-in context, kept aside until the session is restored.
 */
private data class AuthTokenSnapshot(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiration: Long,
    val refreshExpiration: Long,
    val pendingAuthContext: PendingAuthContext?,
)

internal fun currentEpochSeconds(): Long = Clock.System.now().epochSeconds

/**
 * Reads the exp claim from the second dot-separated segment of the token. A missing segment,
 * undecodable Base64, non-object JSON or absent exp gives null.
 */
internal fun String.jwtExpirationEpochSeconds(): Long? {
    val payload = split('.').getOrNull(1) ?: return null
    val payloadJson = runCatching {
        jwtPayloadBase64.decode(payload).decodeToString()
    }.getOrNull() ?: return null
    val payloadObject = runCatching {
        localJson.parseToJsonElement(payloadJson).jsonObject
    }.getOrNull() ?: return null
    // Accepts exp as a number or a quoted integer. A fractional value gives null.
    return payloadObject.longOrNull("exp")
}

/**
 * URL-safe alphabet with optional padding, so segments with or without a trailing '=' both decode.
 */
@OptIn(ExperimentalEncodingApi::class)
private val jwtPayloadBase64 = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)

/**
 * Takes the primitive's text content, so the string "123" and the number 123 both give 123.
 */
private fun JsonObject.longOrNull(key: String): Long? =
    this[key]?.jsonPrimitive?.content?.toLongOrNull()
