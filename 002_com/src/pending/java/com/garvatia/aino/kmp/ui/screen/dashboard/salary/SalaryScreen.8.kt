package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.SalaryItemResponse

// Salary row with a selection checkbox pinned to its bottom-end corner.
@Composable
private fun SalaryListItemContent(
    item: SalaryItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onCheckBoxClick: () -> Unit,
    onDocumentClick: (Long?) -> Unit = {},
    onCopyClick: (Long?) -> Unit = {},
    onEditClick: (Long) -> Unit = {},
    onItemClick: (SalaryItemResponse) -> Unit = {},
) {
    // The 2.dp offset moves the checkbox right and down, slightly past the corner.
    Box {
        // Checked state comes only from selectedIds, and the value passed to onCheckedChange is
        // dropped. The box flips only when onCheckBoxClick edits that list, whose snapshot read
        // recomposes this row.
        Checkbox(
            selectedIds.contains(item.id),
            onCheckedChange = {
                onCheckBoxClick()
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(
                    x = 2.dp,
                    y = 2.dp
                ).pointerHoverIcon(PointerIcon.Hand)
        )
    }
}
