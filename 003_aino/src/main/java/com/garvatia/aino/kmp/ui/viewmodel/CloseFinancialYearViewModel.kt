/*
 * Holds the state of the screen for closing a financial year as Compose state: the loaded close
 * data, the last successful copy, a refreshing flag and the outcome of a close request. load
 * fetches data from the settings repository and reuses a cached result that is under 60 seconds
 * old. A forced load asked for during a running fetch is queued and replayed when that fetch ends.
 * close streams its outcome into closeResult, and clearCloseResult sets it back to Empty.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.data.model.CloseFinancialYearResponse
import com.garvatia.aino.data.model.FinancialYearCloseDataResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.SettingsRepository

import kotlin.time.DurationUnit
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlin.time.toDuration

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class CloseFinancialYearViewModel(
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    val data = mutableStateOf<State<FinancialYearCloseDataResponse>>(State.Loading)
    val cachedData = mutableStateOf<FinancialYearCloseDataResponse?>(null)
    val isRefreshing = mutableStateOf(false)
    val closeResult = mutableStateOf<State<CloseFinancialYearResponse>>(State.Empty)

    private var loadJob: Job? = null
    private var lastLoadedAt: TimeMark? = null
    private var refreshPending = false

    fun load(force: Boolean = false) {
        // No fetch starts while a close request is still Loading.
        if (closeResult.value is State.Loading) return

        val loaderActive = loadJob?.isActive == true
        if (loaderActive) {
            // A forced call is remembered and replayed from the finally block, but a call that is
            // not forced is dropped.
            if (force) refreshPending = true
            return
        }

        // Cached data younger than 60 seconds is reused unless a reload is forced
        val shouldLoad = force ||
            cachedData.value == null ||
            lastLoadedAt?.elapsedNow()?.let { it >= 60.toDuration(DurationUnit.SECONDS) } ?: true
        if (!shouldLoad) return

        loadJob = viewModelScope.launch {
            try {
                val hasCachedData = cachedData.value != null
                // When cached data exists, the refreshing flag is shown and data is not set to
                // Loading, so the old content stays on screen.
                isRefreshing.value = hasCachedData
                if (!hasCachedData) {
                    data.value = State.Loading
                }
                settingsRepository.getCloseFinancialYearData()
                    .catch { emit(State.Error(it)) }
                    .collect { state ->
                        if (state is State.Success && state.data != null) {
                            cachedData.value = state.data
                            // Only a non-null Success updates the cache and restarts the 60-second
                            // window.
                            lastLoadedAt = TimeSource.Monotonic.markNow()
                        }
                        if (state !is State.Loading || !hasCachedData) {
                            data.value = state
                        }
                    }
            } finally {
                isRefreshing.value = false
                // The job is still active here, so loadJob is cleared first to keep the replayed
                // load from returning early.
                loadJob = null
                if (refreshPending) {
                    refreshPending = false
                    load(force = true)
                }
            }
        }
    }

    fun close(request: CloseFinancialYearRequest) {
        viewModelScope.launch {
            settingsRepository.closeFinancialYear(request)
                .onStart { closeResult.value = State.Loading }
                .collect { closeResult.value = it }
        }
    }

    fun clearCloseResult() {
        closeResult.value = State.Empty
    }
}
