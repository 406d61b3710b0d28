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

/**
 * Changes the width of the visible column at index by delta percent, keeping it between 1 and 100;
 * a hidden column is left as it is.
 */
internal fun adjustVisibleColumnWidth(printColumns: SnapshotStateList<PrintColumn>, index: Int, delta: Int) {
    val column = printColumns[index]
    if (!column.visibility) return
    printColumns[index] = column.copy(width = (column.width + delta).coerceIn(1, 100))
}
