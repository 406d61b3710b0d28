package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.layout.Box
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
import com.garvatia.aino.data.model.DocumentItemResponse

/**
 * The checked state is read from selectedIds, a snapshot list, so adding or removing item.id
 * recomposes the checkbox. The item keeps no checked state of its own.
 */
@Composable
fun DocumentListItemContent(
    item: DocumentItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onCheckBoxClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (Long?) -> Unit = {},
    onItemClick: (DocumentItemResponse) -> Unit = {},
    onSelect: (Long) -> Unit = {},
    onItemLockDocumentClick: (Long, Boolean) -> Unit = { _, _ -> },
    onLockDocumentClick: (DocumentItemResponse) -> Unit = {},
) {
    // The checkbox ignores its new checked value and only calls onCheckBoxClick, so the tick
    // changes only when the caller updates selectedIds. The wrapper lambda is remembered per
    // onCheckBoxClick instance.
    Box(modifier = modifier) {
        // Selection checkbox pinned to the bottom-end corner of the item
        Checkbox(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(2.dp, 2.dp)
                .pointerHoverIcon(PointerIcon.Hand),
            checked = selectedIds.contains(item.id),
            onCheckedChange = remember(onCheckBoxClick) { { onCheckBoxClick() } },
        )
    }
}
