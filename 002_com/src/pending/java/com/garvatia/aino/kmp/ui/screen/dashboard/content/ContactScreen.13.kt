package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.ContactItemResponse

// Checkbox shown at the bottom end of a contact row; it reflects whether the
// contact is selected and forwards clicks to the caller.
@Composable
private fun BoxScope.ContactSelectionCheckbox(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    onCheckBoxClick: () -> Unit,
) {
    // Reading the snapshot list here recomposes this checkbox whenever the selection changes.
    val checked = item.id in selectedIds

    // The new checked value is ignored, so the caller must toggle the selection itself; the
    // wrapper is remembered per onCheckBoxClick so it changes only with the callback.
    Checkbox(
        checked = checked,
        onCheckedChange = remember(onCheckBoxClick) { { _: Boolean -> onCheckBoxClick() } },
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .offset(x = 2.dp, y = 2.dp)
            .pointerHoverIcon(PointerIcon.Hand),
    )
}
