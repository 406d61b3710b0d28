package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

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
import com.garvatia.aino.data.model.TransferItemResponse

// No-op default callbacks for the transfer list item row.
private fun transferListItemContentLambda0(it: Long?) {
}

private fun transferListItemContentLambda1(it: Long?) {
}

private fun transferListItemContentLambda2(it: Long) {
}

private fun transferListItemContentLambda3(it: TransferItemResponse) {
}

/**
 * Reading the snapshot list selectedIds makes this recompose whenever the selection changes.
 */
@Composable
private fun BoxScope.transferListItemContentLambda7(
    selectedIds: SnapshotStateList<Long>,
    item: TransferItemResponse,
    onCheckBoxClick: () -> Unit
) {
    // The box is checked only while selectedIds holds item.id. The Boolean from onCheckedChange is
    // ignored, so onCheckBoxClick must update selectedIds itself.
    Checkbox(
        checked = selectedIds.contains(item.id),
        onCheckedChange = remember(onCheckBoxClick) { { onCheckBoxClick() } },
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .offset(x = 2.dp, y = 2.dp)
            .pointerHoverIcon(PointerIcon.Hand)
    )
}
