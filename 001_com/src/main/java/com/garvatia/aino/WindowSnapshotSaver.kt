/*
 * Adapts saveWindowSnapshot to a flow collector, so each WindowSnapshot emitted into it is written
 * through the PreferencesHelper given at construction.
 */
package com.garvatia.aino

import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.flow.FlowCollector

internal class WindowSnapshotSaver(
    private val preferencesHelper: PreferencesHelper,
) : FlowCollector<WindowSnapshot> {
    override suspend fun emit(value: WindowSnapshot) {
        saveWindowSnapshot(
            preferencesHelper = preferencesHelper,
            snapshot = value,
        )
    }
}
