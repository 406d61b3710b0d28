/*
 * Narrows the visible column at index by one percent through adjustVisibleColumnWidth.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garvatia.aino.data.model.PrintColumn

internal class DecreaseColumnWidthAction(
    private val printColumns: SnapshotStateList<PrintColumn>,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        // A width of 1 stays at 1 because of the coercion into 1..100, and hidden columns are left
        // unchanged.
        adjustVisibleColumnWidth(printColumns, index, -1)
    }
}
