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

class PrintColumnCheckbox(
    private val item: PrintColumn,
    private val printColumns: SnapshotStateList<PrintColumn>,
    private val index: Int,
    private val visibleColumnCount: State<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Checkbox(
            checked = item.visibility,
            // Recreated only when the column list or the row index changes
            onCheckedChange = remember(printColumns, index) {
                PrintColumnVisibilityChange(printColumns, index, visibleColumnCount)
            },
            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
        )
    }
}

/**
 * Shows or hides the column at index. Hiding is refused while it is the last visible column, so at
 * least one column always stays visible.
 */
internal class PrintColumnVisibilityChange(
    private val printColumns: SnapshotStateList<PrintColumn>,
    private val index: Int,
    private val visibleColumnCount: State<Int>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked || visibleColumnCount.value > 1) {
            printColumns[index] = printColumns[index].copy(visibility = checked)
        }
    }
}
