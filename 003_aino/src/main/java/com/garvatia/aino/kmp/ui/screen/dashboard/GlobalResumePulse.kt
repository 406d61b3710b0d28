/*
 * Holds one process-wide refresh pulse for collectors of pulse. emit records the paging scroll
 * state before sending, so that capture comes first.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard

import com.garvatia.aino.kmp.ui.component.PagingScrollRefreshCoordinator

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Emits a refresh pulse after capturing the paging scroll state.
 */
object GlobalResumePulse {
    /**
     * One extra buffer slot lets non-suspending tryEmit succeed while a collector still holds an
     * earlier pulse.
     */
    private val _pulse = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val pulse: SharedFlow<Unit> = _pulse.asSharedFlow()

    fun emit() {
        PagingScrollRefreshCoordinator.captureBeforeRefresh()
        _pulse.tryEmit(Unit)
    }
}
