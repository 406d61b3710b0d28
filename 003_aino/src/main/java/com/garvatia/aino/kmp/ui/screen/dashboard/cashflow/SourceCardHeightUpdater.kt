package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.IntSize

// Records the measured height of a source card under its row id.
private class SourceCardHeightUpdater(
    private val sourceCardHeights: SnapshotStateMap<Long, Int>,
    private val row: CashFlowSourceRowState,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        val h = size.height
        // Keyed by row id rather than index, so a height stays with its row across reorders. A
        // later measurement overwrites the earlier one.
        sourceCardHeights[row.id] = h
    }
}
