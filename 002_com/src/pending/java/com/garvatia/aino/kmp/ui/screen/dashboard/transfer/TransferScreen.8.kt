package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.kmp.ui.component.RowContent
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
private fun ReorderableCollectionItemScope.transferContentItemRow(
    index: Int,
    item: TransferItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (TransferItemResponse) -> Unit,
    onDocumentClick: (TransferItemResponse) -> Unit,
    onSourceClick: (TransferItemResponse) -> Unit
) {
    // Reading the snapshot list here makes this row recompose when the selection changes.
    val isSelected = selectedIds.contains(item.id)

    RowContent(
        isSelected,
        onClick = remember(onItemClick, item) { { onItemClick(item) } },
    ) {
        transferContentItemRowContent(
            isSelected,
            selectedIds,
            item,
            index,
            onItemClick,
            onDocumentClick,
            onSourceClick
        )
    }
}

@Composable
private fun ReorderableCollectionItemScope.transferContentItemActions(
    item: TransferItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (TransferItemResponse) -> Unit,
    onDeleteClick: (TransferItemResponse) -> Unit,
    onSourceClick: (TransferItemResponse) -> Unit,
    canEditTransfer: Boolean,
    canDeleteTransfer: Boolean,
    onItemClick: (TransferItemResponse) -> Unit
) {
    TransferListItemContent(
        item,
        onItemClick = onItemClick,
        selectedIds = selectedIds,
        onEditClick = onEditClick,
        onDeleteClick = onDeleteClick,
        onSourceClick = onSourceClick,
        canEditTransfer = canEditTransfer,
        canDeleteTransfer = canDeleteTransfer
    )
}

/**
 * Each read of this property returns a new lambda.
 */
private val SnapshotStateList<Long>.isItemSelected: (TransferItemResponse) -> Boolean
    get() = { item -> this.contains(item.id) }

private val SnapshotStateList<Long>.setItemSelected: (TransferItemResponse, Boolean) -> Unit
    get() = { item, selected -> if (selected) this.add(item.id) else this.remove(item.id) }
