package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garvatia.aino.data.model.PrintColumn

internal class IncreaseColumnWidthAction(
    private val printColumns: SnapshotStateList<PrintColumn>,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        // Passes a delta of +1 to the shared width helper.
        adjustVisibleColumnWidth(printColumns, index, 1)
    }
}
