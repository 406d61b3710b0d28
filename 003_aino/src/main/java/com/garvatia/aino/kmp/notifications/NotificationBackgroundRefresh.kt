/*
 * Refreshes notifications in the background for the stored active scope. It fetches that scope's
 * feed, merges in locally read ids, caches the result and updates shown notifications to match the
 * permission state. True means the work was handled or there was nothing to do; false means the
 * stored scope key did not parse or the request or decoding failed. Delivery steps run under the
 * shared mutex and re-read the active scope first, so a scope switch during the fetch is not
 * overwritten.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.NotificationFeed
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.TokenManager
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.koin.mp.KoinPlatform

/**
 * Serializes changes to shown notifications and the cached feed.
 */
val notificationDeliveryLock = Mutex()

suspend fun refreshNotificationsInBackground(): Boolean {
    val koin = KoinPlatform.getKoin()
    val preferences = koin.get<PreferencesHelper>()
    return refreshNotificationsInBackground(
        preferences = preferences,
        api = koin.get(),
        isAuthenticated = { koin.get<TokenManager>().isAuthenticatedSessionAsync() }
    )
}

suspend fun refreshNotificationsInBackground(
    preferences: PreferencesHelper,
    api: BusinessApiService,
    isAuthenticated: suspend () -> Boolean
): Boolean {
    // A blank key means no active scope, which counts as success.
    val scopeKey = preferences.getBlockingString("notifications.active.scope").ifBlank { return true }
    val scope = NotificationBusinessScope.fromCacheKey(scopeKey) ?: return false
    return try {
        if (!isAuthenticated()) {
            notificationDeliveryLock.withLock {
                // Re-read under the lock, so notifications of a newer scope are left alone.
                if (preferences.getBlockingString("notifications.active.scope") == scopeKey) {
                    NotificationPlatform.clear()
                }
            }
            return true
        }
        val response = api.notificationFeed(scope.businessId, scope.financialYearId)
        notificationDeliveryLock.withLock {
            if (preferences.getBlockingString("notifications.active.scope") != scopeKey) return true
            when {
                // The range is inclusive: 403 clears the scope, while 405 reaches the error
                // branch.
                response.status.value in 400..404 -> {
                    // The scope is no longer reachable: drop shown notifications and the cached feed.
                    NotificationPlatform.clear()
                    preferences.setString(scopeKey, "")
                    return true
                }
                // The thrown exception is caught below and yields false, leaving the cache
                // untouched.
                response.status != HttpStatusCode.OK -> error("Check failed.")
            }
            val fresh = response.body<NotificationFeed>()
            val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
            // Malformed or missing read-id JSON falls back to an empty set instead of failing.
            val readIds = runCatching {
                json.decodeFromString(
                    SetSerializer(String.serializer()),
                    preferences.getBlockingString(scopeKey + ".read", "[]")
                )
            }.getOrDefault(emptySet())
            // An item the server marks unread but whose id is in readIds becomes read.
            val merged = fresh.copy(
                items = fresh.items
                    .filter(scope::contains)
                    .map { it.copy(read = it.read || it.id in readIds) }
            )
            preferences.setString(scopeKey, json.encodeToString(NotificationFeed.serializer(), merged))
            when (NotificationPlatform.permission()) {
                NotificationPermission.GRANTED -> NotificationPlatform.synchronize(merged.items)
                NotificationPermission.DENIED -> NotificationPlatform.clear()
                else -> Unit
            }
        }
        true
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: Exception) {
        false
    }
}
