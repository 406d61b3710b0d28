/*
 * Keeps one business scope's notification feed in memory and in preferences, syncs it with the
 * server, and mirrors it to platform notifications and web push. selectBusiness swaps in a fresh
 * Context built from cached JSON. Every suspend path captures that Context and re-checks it by
 * reference after each await, so work started for a scope that was since replaced or signed out
 * stops touching shared state. Server work runs under mutex and platform writes also under
 * notificationDeliveryLock. initializeLocked must succeed once per context before refresh, save or
 * synchronize act, and read marks are shown locally first, then sent on the next refresh.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AppNotification
import com.garvatia.aino.data.model.NotificationFeed
import com.garvatia.aino.data.model.NotificationSettings
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.platform.PreferencesHelper
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class NotificationCoordinator(
    private val api: BusinessApiService,
    private val preferences: PreferencesHelper
) {
    /**
     * Per-scope state, compared by reference, so each scope change creates a new instance. owner
     * and key are fixed from the first business, while business may later be swapped for another
     * value of the same scope.
     */
    private class Context(
        var business: BusinessValue,
        val pendingRead: MutableSet<String>
    ) {
        val owner = business.notificationScope
        val key = owner.cacheKey
        /**
         * Encoded registration last sent to the server; it starts empty, so a new context
         * subscribes once a registration exists.
         */
        var lastPushRegistration = ""
        /**
         * Epoch milliseconds of the last successful subscribe, compared with now to resend after a
         * day.
         */
        var lastSubscribedAt = 0L
        /**
         * Unfiltered feed kept so scopedFeed can re-filter it when the business changes within the
         * same scope.
         */
        var rawFeed = NotificationFeed()
        /**
         * Set by signOut so a queued read write for this context does not recreate the wiped
         * cache.
         */
        var signedOut = false
    }

    /**
     * Launched work and flow writes run on the main dispatcher; SupervisorJob keeps one failed
     * launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Serializes refresh, save, synchronize, queued read writes and sign-out.
     */
    private val mutex = Mutex()
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private var context: Context? = null
    /**
     * Context whose initialization finished; refresh, save and synchronize do nothing until this
     * equals context.
     */
    private var initializedContext: Context? = null
    /**
     * Business whose push subscription is unsubscribed when another context initializes or on
     * sign-out.
     */
    private var registeredBusiness: BusinessValue? = null
    private val _state = MutableStateFlow(NotificationFeedState())
    internal val state: StateFlow<NotificationFeedState> = _state

    val permission = MutableStateFlow(NotificationPermission.NOT_REQUESTED)
    val requestingPermission = MutableStateFlow(false)
    /**
     * Runs outside mutex and without suspending, so the switch is visible at once and stale
     * coroutines fail their context checks. A new scope loads pending read ids from "<key>.read"
     * and the cached feed from "<key>", and missing or malformed JSON gives empty values.
     */
    internal fun selectBusiness(value: BusinessValue) {
        val owner = value.notificationScope
        // Same scope, such as another access profile: keep the context and
        // pending reads, but re-filter the feed, since closed years and permissions change what is
        // shown.
        if (context?.owner == owner) {
            context?.let {
                it.business = value
                _state.value = NotificationFeedState(it.owner, scopedFeed(it, it.rawFeed))
            }
            return
        }
        val key = owner.cacheKey
        val pending = runCatching {
            json.decodeFromString(
                SetSerializer(String.serializer()),
                preferences.getBlockingString("$key.read", "[]")
            )
        }.getOrDefault(emptySet()).toMutableSet()
        val active = Context(value, pending)
        context = active
        _state.value = NotificationFeedState(
            active.owner,
            scopedFeed(active, runCatching {
                // The cache holds an already scoped feed; it serves as rawFeed until a server
                // fetch replaces it.
                json.decodeFromString<NotificationFeed>(preferences.getBlockingString(key))
            }.getOrDefault(NotificationFeed()).also { active.rawFeed = it })
        )
        // These flags belonged to the previous context, whose in-flight work no longer resets them
        // because its context checks fail.
        loading.value = false
        saving.value = false
        error.value = null
        deliveryError.value = null
    }

    suspend fun activate(value: BusinessValue) {
        selectBusiness(value)
        val active = context ?: return
        mutex.withLock { initializeLocked(active) }
    }

    /**
     * When the stored active scope differs, the other scope's platform notifications are cleared
     * before this key is recorded. If clearing fails, nothing is recorded and initializedContext
     * stays unset, so the next locked call retries.
     */
    private suspend fun initializeLocked(active: Context) {
        if (context != active || initializedContext == active) return
        val ready = notificationDeliveryLock.withLock {
            if (context != active) return@withLock false
            if (preferences.getBlockingString("notifications.active.scope") != active.key &&
                !clearPlatform(active)
            ) {
                return@withLock false
            }
            if (context == active) preferences.setString("notifications.active.scope", active.key)
            true
        }
        if (!ready || context != active) return
        // The previous subscription is removed before this business takes its place; failures
        // there are ignored.
        registeredBusiness?.let { unsubscribe(it) }
        if (context != active) return
        registeredBusiness = active.business
        initializedContext = active
    }

    /**
     * Updated at the start of refresh and synchronize; markAllRead uses it to leave notifications
     * scheduled later unread.
     */
    val now = MutableStateFlow(Clock.System.now().toEpochMilliseconds())
    val loading = MutableStateFlow(false)
    val saving = MutableStateFlow(false)
    val error = MutableStateFlow<TextKey?>(null)
    val deliveryError = MutableStateFlow<TextKey?>(null)
    /**
     * Read once at construction; dismissPrompt keeps it and the stored flag in step.
     */
    val prompted = MutableStateFlow(
        preferences.getBlockingString("notifications.permission.explained") == "true"
    )

    suspend fun refresh() {
        val active = context ?: return
        mutex.withLock { refreshLocked(active) }
    }

    private suspend fun refreshLocked(active: Context) {
        if (context != active) return
        now.value = Clock.System.now().toEpochMilliseconds()
        loading.value = true
        try {
            initializeLocked(active)
            if (context != active || initializedContext != active) return
            val current = active.business
            // Example: 2,500 pending ids give requests of 1,000, 1,000 and 500. If the second is
            // not 200 OK the loop stops, 1,500 stay pending, and the feed is still fetched.
            for (ids in active.pendingRead.toList().chunked(1_000)) {
                val readResponse = api.readNotifications(
                    current.businessId, current.financialYearId, ids
                )
                if (context != active) return
                if (readResponse.status != HttpStatusCode.OK) break
                // Each accepted chunk is removed and stored at once, so a later failure does not
                // resend it.
                active.pendingRead.removeAll(ids.toSet())
                persistRead(active)
                if (context != active) return
            }
            val response = api.notificationFeed(current.businessId, current.financialYearId)
            if (context != active) return
            if (response.status.value in 400..404) {
                // The feed is no longer available: drop the cache and the shown notifications.
                _state.value = NotificationFeedState(active.owner)
                preferences.setString(active.key, "")
                notificationDeliveryLock.withLock {
                    if (context == active) clearPlatform(active)
                }
            }
            // Any status outside 200..299 throws, so the 400..404 case above also ends as
            // notification_fetch_failed after clearing.
            response.checkResponse()
            accept(active, response.body())
            if (context == active) {
                // Ids still pending mean a read chunk was rejected.
                error.value = if (active.pendingRead.isEmpty()) null else TextKey.notification_read_sync_failed
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            if (context == active) error.value = TextKey.notification_fetch_failed
        } finally {
            if (context == active) loading.value = false
        }
    }

    /**
     * Caches the scoped feed rather than the raw one, then pushes it to the platform and push
     * subscription; save uses it for the server's reply as well.
     */
    private suspend fun accept(active: Context, feed: NotificationFeed) {
        if (context != active) return
        active.rawFeed = feed
        val scoped = scopedFeed(active, feed)
        _state.value = NotificationFeedState(active.owner, scoped)
        preferences.setString(active.key, json.encodeToString(scoped))
        synchronizeLocked(active)
    }

    suspend fun synchronize() {
        val active = context ?: return
        mutex.withLock { initializeLocked(active); synchronizeLocked(active) }
    }

    /**
     * GRANTED syncs items and the push subscription, DENIED clears the platform and unsubscribes,
     * and other states only record the permission.
     */
    private suspend fun synchronizeLocked(active: Context) {
        if (context != active || initializedContext != active) return
        try {
        now.value = Clock.System.now().toEpochMilliseconds()
        val status = NotificationPlatform.permission()
        if (context != active) return
        permission.value = status
        when (status) {
            NotificationPermission.GRANTED -> {
                notificationDeliveryLock.withLock {
                    // Items reach the platform only while this scope is the recorded active one.
                    if (
                        context == active &&
                        preferences.getBlockingString("notifications.active.scope") == active.key
                    ) {
                        NotificationPlatform.synchronize(_state.value.feed.items)
                    }
                }
                if (context != active) return
                val current = active.business
                // The registration is tagged "businessId/financialYearId"; null means no
                // registration, so subscribing is skipped.
                val registration = NotificationPlatform.webPushRegistration(
                    _state.value.feed.webPushPublicKey,
                    deviceId,
                    "${current.businessId}/${current.financialYearId}"
                )
                if (context != active) return
                if (registration != null) {
                    // 86_400_000 ms is 24 hours: subscribed at t, a synchronize at t + 86_400_001
                    // resends an unchanged registration.
                    val encoded = json.encodeToString(registration)
                    // Re-subscribe only when the registration changed or a day has passed.
                    if (
                        encoded != active.lastPushRegistration ||
                        now.value - active.lastSubscribedAt > 86_400_000L
                    ) {
                        // A failed subscribe throws before the fields below update, so the next
                        // synchronize tries again.
                        api.subscribeNotifications(
                            current.businessId, current.financialYearId, registration
                        )
                            .checkResponse()
                        active.lastPushRegistration = encoded
                        active.lastSubscribedAt = now.value
                    }
                }
            }
            // The server is unsubscribed only after the platform was cleared; resetting the
            // registration makes a later grant subscribe again.
            NotificationPermission.DENIED -> {
                val cleared = notificationDeliveryLock.withLock {
                    context == active && clearPlatform(active)
                }
                if (!cleared || context != active) return
                val current = active.business
                api.unsubscribeNotifications(current.businessId, current.financialYearId, deviceId)
                active.lastPushRegistration = ""
            }
            else -> Unit
        }
        // Reached only when no step threw, so a success clears an earlier delivery error.
        if (context == active) deliveryError.value = null
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            if (context == active) deliveryError.value = TextKey.notification_delivery_failed
        }
    }

    /**
     * Returns at once and works in scope. saving is set before launching so a second call is
     * ignored, and onSaved runs only on success while the same context is current.
     */
    fun save(settings: NotificationSettings, onSaved: () -> Unit = {}) {
        if (!settings.isValid() || saving.value) return
        val active = context ?: return
        saving.value = true
        scope.launch {
            mutex.withLock {
                try {
                    initializeLocked(active)
                    if (context != active || initializedContext != active) return@withLock
                    val current = active.business
                    val response = api.saveNotificationSettings(
                        current.businessId, current.financialYearId, settings
                    )
                    if (context != active) return@withLock
                    response.checkResponse()
                    accept(active, response.body())
                    if (context == active) {
                        error.value = null
                        onSaved()
                    }
                } catch (exception: CancellationException) {
                    throw exception
                } catch (_: Exception) {
                    if (context == active) error.value = TextKey.notification_save_failed
                } finally {
                    if (context == active) saving.value = false
                }
            }
        }
    }

    /**
     * Ignores items already read or outside the current owner.
     */
    fun markRead(item: AppNotification) {
        if (item.read) return
        val owner = context?.owner ?: return
        if (owner.contains(item)) markReadIds(setOf(item.id))
    }

    /**
     * Only unread items scheduled at or before now.value are marked.
     */
    fun markAllRead() {
        val visible = _state.value.feed.items
            .filter { !it.read && it.scheduledAt <= now.value }
            .mapTo(mutableSetOf()) { it.id }
        markReadIds(visible)
    }

    /**
     * Keeps only ids of unread items present in the shown feed; if none remain, nothing is stored
     * or sent.
     */
    private fun markReadIds(requestedIds: Set<String>) {
        val active = context ?: return
        val current = _state.value.feed
        val ids = current.items
            .filter { !it.read && it.id in requestedIds }
            .mapTo(mutableSetOf()) { it.id }
        if (ids.isEmpty()) return
        active.pendingRead.addAll(ids)
        val updated = current.copy(
            items = current.items.map {
                if (it.id in ids) it.copy(read = true) else it
            }
        )
        // rawFeed stays unchanged; scopedFeed re-marks pending ids as read, so re-filtering keeps
        // them read.
        _state.value = NotificationFeedState(active.owner, updated)
        // Order: store pending ids, cache the feed, initialize, give the platform the read flags,
        // then refresh, which sends the pending ids to the server.
        scope.launch {
            mutex.withLock {
                if (active.signedOut) return@withLock
                persistRead(active)
                // After a scope switch the snapshot taken here is cached under this context's own
                // key instead of the new scope's feed.
                val latest = if (context == active) _state.value.feed else updated
                preferences.setString(active.key, json.encodeToString(latest))
                initializeLocked(active)
                synchronizeLocked(active)
                refreshLocked(active)
            }
        }
    }

    fun dismissPrompt() {
        prompted.value = true
        preferences.setBlockingString("notifications.permission.explained", "true")
    }

    /**
     * The repeat guard stops overlapping requests; the platform answers through
     * finishPermissionRequest.
     */
    fun requestPermission() {
        if (requestingPermission.value) return
        requestingPermission.value = true
        prompted.value = true
        NotificationPlatform.requestPermission(::finishPermissionRequest)
    }

    /**
     * UNAVAILABLE only reports an error; any other result records the prompt as explained and
     * synchronizes.
     */
    internal fun finishPermissionRequest(result: NotificationPermission) {
        requestingPermission.value = false
        permission.value = result
        if (result == NotificationPermission.UNAVAILABLE) {
            deliveryError.value = TextKey.notification_permission_failed
        } else {
            dismissPrompt()
            scope.launch { synchronize() }
        }
    }

    /**
     * context is cleared before waiting for mutex, so locked work already queued for the old
     * context stops at its checks.
     */
    suspend fun signOut() {
        val active = context
        context = null
        _state.value = NotificationFeedState()
        loading.value = false
        saving.value = false
        error.value = null
        deliveryError.value = null
        mutex.withLock {
            // If a business was selected while waiting, cleanup is skipped so the new scope's
            // state is not wiped.
            if (context == null) {
                notificationDeliveryLock.withLock {
                    if (context == null) {
                        preferences.setString("notifications.active.scope", "")
                        clearPlatform(null)
                    }
                }
                registeredBusiness?.let { unsubscribe(it) }
                active?.let {
                    it.signedOut = true
                    preferences.setString(it.key, "")
                    preferences.setString("${it.key}.read", "[]")
                }
                initializedContext = null
                registeredBusiness = null
            }
        }
    }

    /**
     * Cancellation still propagates; other failures are swallowed.
     */
    private suspend fun unsubscribe(business: BusinessValue) {
        try {
            api.unsubscribeNotifications(business.businessId, business.financialYearId, deviceId)
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            // Unsubscribing is best effort.
        }
    }

    /**
     * Returns false on failure, reporting it only if active is still current; signOut passes null,
     * so it reports only while signed out.
     */
    private suspend fun clearPlatform(active: Context?): Boolean =
        try {
            NotificationPlatform.clear()
            true
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            if (context == active) deliveryError.value = TextKey.notification_clear_failed
            false
        }

    /**
     * Stores the ids not yet accepted by the server under "<key>.read".
     */
    private suspend fun persistRead(active: Context) {
        preferences.setString(
            "${active.key}.read",
            json.encodeToString(
                SetSerializer(String.serializer()), active.pendingRead.toSet()
            )
        )
    }

    /**
     * Throws IllegalStateException for any status outside 200..299, which callers turn into their
     * error key.
     */
    private fun HttpResponse.checkResponse() {
        check(status.value in 200..299) { "Check failed." }
    }

    /**
     * A closed financial year empties the list. Otherwise an item stays only if the owner contains
     * it and the access profile allows its kind, and pending ids are shown as read.
     */
    private fun scopedFeed(active: Context, feed: NotificationFeed): NotificationFeed =
        feed.copy(
            items = feed.items.filter {
                active.owner.contains(it) &&
                    !active.business.financialYearIsClosed &&
                    active.business.accessProfile.hasPermission(it.kind.permission)
            }.map {
                if (it.id in active.pendingRead) it.copy(read = true) else it
            }
        )

    /**
     * Generated once and stored; it is initialized last in declaration order but read only by
     * methods, after construction.
     */
    private val deviceId = preferences.getBlockingString(
        "notifications.device.id"
    ).ifBlank {
        Uuid.random().toString().also { preferences.setBlockingString("notifications.device.id", it) }
    }
}
