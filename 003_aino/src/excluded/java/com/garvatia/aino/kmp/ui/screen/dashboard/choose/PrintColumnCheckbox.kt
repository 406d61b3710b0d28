/*
 * Draws a checkbox with a hand hover cursor for one print column's visibility. It changes
 * visibility only when the column is being checked or more than one column is visible.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.garvatia.aino.data.model.PrintColumn

@Composable
private fun PrintColumnCheckbox(
    item: PrintColumn,
    printColumns: SnapshotStateList<PrintColumn>,
    index: Int,
    visibleColumnCountDelegate: State<Int>
) {
    // The callback is remembered per list and index, and reads the count from the State when
    // clicked, so it gets the current count.
    val onCheckedChange: (Boolean) -> Unit = remember(printColumns, index) {
        { checked ->
            // Keep at least one column visible
            if (checked || visibleColumnCountDelegate.value > 1) {
                setColumnVisibility(printColumns, index, checked)
            }
        }
    }

    Checkbox(
        checked = item.visibility,
        onCheckedChange = onCheckedChange,
        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
    )
}
