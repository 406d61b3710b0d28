/*
 * Keeps a dashboard's widget layout, per-widget data and access rules in Compose state, filling
 * them from a local cache and the server and sending layout edits back. On startup bootstrap reads
 * a cached entry, falling back to an older key format, and then fetches the server layout. Edits
 * go through update, which bumps a revision, marks the layout pending, persists it and signals a
 * conflated channel. A single loop debounces that channel into server saves. Widget data loads run
 * as per-widget jobs, at most three at once, and a per-widget generation counter drops results
 * from superseded loads; syncMutex keeps bootstrap and saving apart, while cacheMutex serialises
 * cache writes.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DashboardGridLayout
import com.garvatia.aino.data.model.DashboardGridPosition
import com.garvatia.aino.data.model.DashboardInterval
import com.garvatia.aino.data.model.DashboardLayout
import com.garvatia.aino.data.model.DashboardLayoutResponse
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.DashboardWidgetRequest
import com.garvatia.aino.data.model.DashboardWidgetResponse
import com.garvatia.aino.data.model.DashboardWidgetSize
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.dashboardAccess
import com.garvatia.aino.data.model.dataRequest
import com.garvatia.aino.data.model.defaultDashboardWidgetSettings
import com.garvatia.aino.data.model.gridForColumns
import com.garvatia.aino.data.model.isValid
import com.garvatia.aino.data.model.withAccess
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlin.time.Clock
import kotlin.uuid.Uuid
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.StatusResponse

class DashboardWidgetsViewModel(
    private val repository: SettingsRepository,
    private val preferences: PreferencesHelper,
    private val business: BusinessValue,
) : ViewModel() {
    /**
     * Decoding tolerates extra keys in stored JSON, and encoding writes default values as well, so
     * a stored entry always carries every field.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    /**
     * The key is scoped to business, financial year and membership, so each combination has its
     * own cached layout; readCache derives the v1 key from it by swapping the prefix.
     */
    private val key = "dashboard-v2-" + business.businessId + "-" + business.financialYearId + "-" + business.accessProfile.membershipId

    var layout by mutableStateOf(DashboardLayout())
        private set

    var ready by mutableStateOf(false)
        private set

    var loadFailed by mutableStateOf(false)
        private set

    var isPullRefreshing by mutableStateOf(false)
        private set

    /**
     * Set by the save loop, and by bootstrap errors while edits are pending; it returns to Empty
     * after a successful save.
     */
    var saveState by mutableStateOf<State<DashboardLayoutResponse>>(State.Empty)
        private set

    /**
     * A widget counts as loaded once its id is a key here, and applyLayout, applyServerLayout and
     * refresh reload only such widgets.
     */
    val states = mutableStateMapOf<String, State<DashboardWidgetResponse>>()
    /**
     * Last successful response per widget, kept across reloads; cachedRequests records the request
     * that produced each entry.
     */
    val cached = mutableStateMapOf<String, DashboardWidgetResponse>()
    private val cachedRequests = mutableMapOf<String, DashboardWidgetRequest>()

    var options by mutableStateOf<State<DashboardOptionsResponse>>(State.Empty)
        private set

    private val jobs = mutableMapOf<String, Job>()
    private val timestamps = mutableMapOf<String, Long>()
    /**
     * Incremented on every load start or invalidation; a collector whose captured generation no
     * longer matches ignores further emissions.
     */
    private val generations = mutableMapOf<String, Int>()
    private val semaphore = Semaphore(3)
    /**
     * Conflated, so any number of edits made while a save waits collapse into one pending signal.
     */
    private val saves = Channel<Unit>(Channel.CONFLATED)
    private var optionsJob: Job? = null
    /**
     * Incremented on each local edit; bootstrap and the save loop compare it with a snapshot to
     * detect edits made while their request was in flight.
     */
    private var revision = 0
    private var bootstrapJob: Job? = null
    private val syncMutex = Mutex()
    private val cacheMutex = Mutex()
    private var cacheLoaded = false
    /**
     * True while local edits are unconfirmed by the server; it is written into the cache entry so
     * unsaved edits survive a restart.
     */
    private var pending = false
    /**
     * Starts from the profile's permissions and is replaced by the server's response in
     * applyServerLayout.
     */
    private var access by mutableStateOf(dashboardAccess(business.accessProfile::hasPermission))

    fun canUseShortcut(id: String): Boolean = id in access.allowedShortcutIds
    fun allowed(type: DashboardWidgetType): Boolean = type.available && type in access.allowedWidgetTypes

    /**
     * Each widget type may appear at most once, and nothing can be added before the first layout
     * is ready.
     */
    fun canAdd(type: DashboardWidgetType): Boolean {
        return ready && allowed(type) && layout.widgets.none { it.type == type }
    }

    val financialYearTitle: String
        get() = business.financialYearTitle

    init {
        bootstrap()
        // Debounced save loop: waits briefly and drops queued signals so only the latest layout is sent.
        viewModelScope.launch {
            for (signal in saves) {
                // Edits within the wait are drained below, e.g. ten edits in 500 ms produce a
                // single save of the newest layout.
                delay(500)
                while (saves.tryReceive().isSuccess) Unit
                syncMutex.withLock {
                    if (pending) {
                        // If the user edits during the save, revision moves on, later emissions
                        // are ignored and pending stays true; the signal from that edit triggers
                        // another save.
                        val sentRevision = revision
                        val snapshot = layout
                        repository.saveDashboardLayout(snapshot).collect { state ->
                            if (revision != sentRevision) return@collect
                            when (state) {
                                is State.Loading -> saveState = State.Loading
                                is State.Error -> saveState = state

                                is State.Success -> {
                                    state.data?.let { applyServerLayout(it, it.layout) }
                                    pending = false
                                    saveState = State.Empty
                                    persist()
                                }

                                else -> Unit
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears all per-widget state for ids no longer present, then reloads loaded widgets whose
     * data request changed. Layout is assigned before loading because load refuses widgets whose
     * request differs from the current layout.
     */
    private fun applyLayout(next: DashboardLayout) {
        val currentIds = layout.widgets.map { it.id }.toSet()
        (currentIds - next.widgets.map { it.id }.toSet()).forEach { id ->
            jobs.remove(id)?.cancel()
            states.remove(id)
            cached.remove(id)
            cachedRequests.remove(id)
            timestamps.remove(id)
            generations.remove(id)
        }
        val previous = layout.widgets.associateBy { it.id }
        val changed = next.widgets.filter {
            it.id in states && previous[it.id]?.dataRequest() != it.dataRequest()
        }
        layout = next
        changed.forEach {
            // A changed type means the cached response has another shape, so it is dropped rather
            // than shown while reloading.
            if (previous[it.id]?.type != it.type) cached.remove(it.id)
            load(it, true)
        }
    }

    private fun applyServerLayout(response: DashboardLayoutResponse, next: DashboardLayout) {
        val accessChanged = access.allowedWidgetTypes != response.allowedWidgetTypes ||
            access.allowedShortcutIds != response.allowedShortcutIds ||
            access.accessScope != response.accessScope
        // Captured before the maps are cleared, so widgets that were loaded are reloaded under the
        // new access.
        val reload = if (accessChanged) states.keys.toSet() else emptySet()
        if (accessChanged) {
            optionsJob?.cancel()
            options = State.Empty
            jobs.values.forEach { it.cancel() }
            jobs.clear()
            // Bumping generations makes collectors still draining old flows discard their results.
            reload.forEach { generations[it] = (generations[it] ?: 0) + 1 }
            states.clear()
            cached.clear()
            cachedRequests.clear()
            timestamps.clear()
        }
        access = response
        applyLayout(next.withAccess(access))
        // Only reloaded widgets that survive withAccess filtering of the new layout are fetched
        // again.
        layout.widgets.filter { it.id in reload }.forEach { load(it, true) }
    }

    /**
     * Every loaded widget is switched to the error and its generation bumped, so no in-flight
     * result can overwrite it; cached data and options are dropped too.
     */
    private fun discardDeniedData(error: State.Error) {
        states.keys.toList().forEach {
            generations[it] = (generations[it] ?: 0) + 1
            states[it] = error
        }
        jobs.values.forEach(Job::cancel)
        jobs.clear()
        cached.clear()
        cachedRequests.clear()
        timestamps.clear()
        optionsJob?.cancel()
        options = State.Empty
    }

    fun bootstrap() {
        // Only one bootstrap runs at a time; callers while it is active simply return.
        if (bootstrapJob?.isActive == true) return
        bootstrapJob = viewModelScope.launch {
        // Waits for any in-flight save, so the fetched layout is not compared against a half-saved
        // state.
        syncMutex.withLock {
            loadFailed = false
            if (!cacheLoaded) {
                readCache()?.let { entry ->
                    // Cached access may not exceed what the current profile grants.
                    val availableAccess = dashboardAccess(business.accessProfile::hasPermission)
                    // For example, a cache allowing types A, B and C with a profile granting A and
                    // C yields A and C.
                    access = entry.response.copy(
                        allowedWidgetTypes = entry.response.allowedWidgetTypes.intersect(availableAccess.allowedWidgetTypes.toSet()).toList(),
                        allowedShortcutIds = entry.response.allowedShortcutIds.intersect(availableAccess.allowedShortcutIds.toSet()).toList(),
                    )
                    layout = entry.response.layout.withAccess(access)
                    pending = entry.pending
                    ready = true
                }
                cacheLoaded = true
            }
            // Edits made after this point make the server layout stale relative to local state.
            val snapshot = revision
            repository.getDashboardLayout().collect { state ->
                when (state) {
                    is State.Success -> {
                        // When local changes exist, the server layout is not applied, the local
                        // one is kept and a save is scheduled.
                        val unsaved = pending || revision != snapshot
                        if (!unsaved) state.data?.let { applyServerLayout(it, it.layout) }
                        pending = unsaved
                        ready = true
                        persist()
                        if (unsaved) saves.trySend(Unit)
                    }

                    is State.Error -> {
                        // If the error denies dashboard access, all widget data is cleared and
                        // every loaded widget shows this error.
                        if (state.deniesDashboardAccess()) discardDeniedData(state)
                        // With pending edits the error is shown as a save error; otherwise it
                        // marks a load failure only when nothing has been shown yet.
                        if (pending) {
                            saveState = state
                        } else {
                            loadFailed = !ready
                        }
                    }

                    else -> Unit
                }
            }
        }
        }
    }

    /**
     * Ignored until a layout is ready; the result is filtered with withAccess against current
     * access before use.
     */
    private fun update(next: DashboardLayout) {
        if (!ready) return
        layout = next.withAccess(access)
        revision++
        pending = true
        // persist suspends, so the cache write and save signal happen in a coroutine after the
        // state change.
        viewModelScope.launch {
            persist()
            saves.trySend(Unit)
        }
    }

    /**
     * Reruns bootstrap, which waits on syncMutex, and queues a save so pending edits are sent
     * again.
     */
    fun retrySave() {
        bootstrap()
        saves.trySend(Unit)
    }

    fun add(type: DashboardWidgetType) {
        // Capped at 60 widgets; each new widget gets a random UUID id and its type's default
        // settings.
        if (canAdd(type) && layout.widgets.size < 60) update(layout.copy(widgets = layout.widgets + DashboardWidget(Uuid.random().toString(), type, defaultDashboardWidgetSettings(type))))
    }

    fun remove(id: String) {
        // Per-widget state is cleared here directly because the new layout goes through update,
        // not applyLayout.
        jobs.remove(id)?.cancel(); states.remove(id); cached.remove(id); timestamps.remove(id); cachedRequests.remove(id); generations.remove(id)
        update(layout.copy(widgets = layout.widgets.filterNot { it.id == id }))
    }

    fun move(from: String, to: String) {
        // The moved widget takes the target's index: with [A,B,C], moving A onto C gives
        // removeAt(0) then add(2, A), i.e. [B,C,A].
        val list = layout.widgets.toMutableList(); val f = list.indexOfFirst { it.id == from }; val t = list.indexOfFirst { it.id == to }
        if (f >= 0 && t >= 0 && f != t) { list.add(t, list.removeAt(f)); update(layout.copy(widgets = list)) }
    }

    fun placeGrid(grid: DashboardGridLayout) {
        if (!grid.isValid(layout.widgets)) return
        // Widgets are reordered by grid row, then column; widgets without a position keep their
        // relative order at the end.
        val order = grid.positions.sortedWith(compareBy(DashboardGridPosition::row, DashboardGridPosition::column)).map { it.widgetId }
        val byId = layout.widgets.associateBy { it.id }
        update(layout.copy(
            widgets = (order.mapNotNull(byId::get) + layout.widgets.filterNot { it.id in order }),
            grids = layout.grids.filterNot { it.columns == grid.columns } + grid,
        ))
    }

    fun configure(widget: DashboardWidget) {
        if (!widget.settings.isValid()) return
        val old = layout.widgets.firstOrNull { it.id == widget.id } ?: return
        // Type changes are rejected, and an unchanged widget causes no update.
        if (widget.type != old.type || widget == old) return
        val next = layout.copy(widgets = layout.widgets.map { if (it.id == widget.id) widget else it })
        // A size change can invalidate saved grids; those are rebuilt without the resized widget's position.
        update(if (old.settings.size == widget.settings.size) next else next.copy(grids = next.grids.map { grid ->
            if (grid.isValid(next.widgets)) grid else next.copy(grids = listOf(grid.copy(positions = grid.positions.filterNot { it.widgetId == widget.id }))).gridForColumns(grid.columns)
        }))
        // Runs after update, so the layout already holds the new request that load checks against.
        if (old.dataRequest() != widget.dataRequest()) load(widget, true)
    }

    fun refresh(fromPullToRefresh: Boolean = false) {
        if (fromPullToRefresh && isPullRefreshing) return
        if (fromPullToRefresh) isPullRefreshing = true
        bootstrap()
        // Clearing timestamps lifts the 60-second throttle for any later non-forced load.
        timestamps.clear()
        layout.widgets.filter { it.id in states }.forEach { load(it, true) }
        if (fromPullToRefresh) viewModelScope.launch {
            try {
                // Loops because loads can cancel and replace jobs while waiting; the spinner stops
                // only once no bootstrap or widget job is active.
                while (true) {
                    val active = (listOfNotNull(bootstrapJob) + jobs.values).filter(Job::isActive)
                    if (active.isEmpty()) break
                    active.joinAll()
                }
            } finally {
                isPullRefreshing = false
            }
        }
    }

    fun load(widget: DashboardWidget, force: Boolean = false) {
        // Skips local-only or disallowed types, and requests that no longer match the widget in
        // the current layout.
        if (widget.type.localOnly || !allowed(widget.type) || layout.widgets.none { it.id == widget.id && it.dataRequest() == widget.dataRequest() }) return
        val id = widget.id
        if (!force) {
            if (jobs[id]?.isActive == true) return
            val now = Clock.System.now().toEpochMilliseconds()
            // For example, loaded at t = 0, a non-forced call at 45,000 ms returns, while one at
            // 60,000 ms proceeds.
            if (now - (timestamps[id] ?: 0L) < 60_000) return
        }
        jobs[id]?.cancel()
        val generation = (generations[id] ?: 0) + 1
        generations[id] = generation
        // Loading is set before taking a permit, so widgets queued behind three running loads
        // already show as loading.
        jobs[id] = viewModelScope.launch { states[id] = State.Loading; semaphore.withPermit {
            repository.getDashboardWidget(widget.dataRequest()).collect { state ->
                if (generations[id] != generation) return@collect
                states[id] = state
                if (state is State.Success) {
                    timestamps[id] = Clock.System.now().toEpochMilliseconds()
                    state.data?.let { cached[id] = it }
                    cachedRequests[id] = widget.dataRequest()
                    persist()
                }
            }
        } }
    }

    fun loadOptions(widget: DashboardWidget) {
        optionsJob?.cancel()
        if (widget.type.localOnly || !allowed(widget.type)) { options = State.Empty; return }
        options = State.Loading
        // Emissions are applied only while the widget is still in the layout with the same
        // request.
        optionsJob = viewModelScope.launch { repository.getDashboardOptions(widget.dataRequest()).collect { if (layout.widgets.any { option -> option.id == widget.id && option.dataRequest() == widget.dataRequest() }) options = it } }
    }

    private suspend fun persist() {
        cacheMutex.withLock {
            val entry = DashboardCacheEntry(access.copy(layout = layout), pending)
            preferences.setString(key, withContext(Dispatchers.Default) {
                json.encodeToString(entry)
            })
        }
    }

    private suspend fun readCache(): DashboardCacheEntry? {
        // Reads the stored string once rather than observing further changes.
        val saved = preferences.getString(key).first()
        val current = withContext(Dispatchers.Default) {
            // Undecodable entries or invalid layouts count as missing.
            runCatching { json.decodeFromString<DashboardCacheEntry>(saved) }.getOrNull()?.takeIf { it.response.layout.isValid() }
        }
        if (current != null) return current

        val legacyKey = key.replace("dashboard-v2-", "dashboard-v1-")
        val legacyJson = preferences.getString(legacyKey).first()
        val legacy = withContext(Dispatchers.Default) {
            runCatching { json.decodeFromString<DashboardLayout>(legacyJson) }.getOrNull()?.takeIf { it.isValid() }
        } ?: return null
        // Legacy layouts that are still one of the generated defaults are not migrated.
        val generatedTypes = listOf(
            DashboardWidgetType.PROFIT_LOSS, DashboardWidgetType.SALE_CHART, DashboardWidgetType.INCOMES, DashboardWidgetType.EXPENSES,
            DashboardWidgetType.BANKING, DashboardWidgetType.INVENTORY, DashboardWidgetType.RECEIVED_CHEQUES, DashboardWidgetType.CALENDAR,
            DashboardWidgetType.NOTE,
        )
        val generated = generatedTypes.map { DashboardWidget("default-${it.name}", it, defaultDashboardWidgetSettings(it)) }
        val generatedV1 = generatedTypes.map { type -> DashboardWidget("default-${type.name}", type, defaultDashboardWidgetSettings(type).copy(size = if (type == DashboardWidgetType.SALE_CHART) DashboardWidgetSize.WIDE else DashboardWidgetSize.SMALL, limit = 10, interval = DashboardInterval.MONTHLY, sourceTypes = listOf(SourceType.BANK), sourceIds = emptyList())) }
        // A layout equal to either generated default, compared in order, is not migrated, so the
        // server layout is used.
        if (legacy.widgets == generated || legacy.widgets == generatedV1) return null
        val response = dashboardAccess(business.accessProfile::hasPermission).copy(layout = legacy)
        // The v1 pending flag lives under its own key and counts as true only when stored as
        // "true".
        return DashboardCacheEntry(response, preferences.getString("$legacyKey-pending").first() == "true")
    }
}

/**
 * Only errors carrying an ErrorThrowable with one of these statuses count as denial; any other
 * error returns false.
 */
private fun State.Error.deniesDashboardAccess(): Boolean {
    val responseStatus = (error as? ErrorThrowable)?.errorResponse?.status
    return responseStatus in setOf(
        StatusResponse.NotAccess,
        StatusResponse.BusinessAccessTimeRestricted,
        StatusResponse.InvalidSession,
        StatusResponse.InvalidBusiness,
        StatusResponse.InvalidFinancialYear,
        StatusResponse.UserBlocked,
    )
}
