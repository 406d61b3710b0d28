/*
 * Saves window geometry as it changes: a snapshot flow reads the state, drops null snapshots,
 * waits for quiet, skips repeats and hands each result to WindowSnapshotSaver.
 */
package com.garvatia.aino

import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.window.v2.WindowState
import com.garvatia.aino.platform.PreferencesHelper
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

private suspend fun observeWindowState(
    state: WindowState,
    preferencesHelper: PreferencesHelper,
) {
    snapshotFlow { state.toSnapshotOrNull() }
        .filterNotNull()
        .debounce(250L.toDuration(DurationUnit.MILLISECONDS))
        .distinctUntilChanged()
        .collect(
            WindowSnapshotSaver(
                preferencesHelper = preferencesHelper,
            ),
        )
}
