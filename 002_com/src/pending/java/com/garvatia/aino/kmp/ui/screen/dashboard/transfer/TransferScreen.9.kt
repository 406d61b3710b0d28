package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.TransferColumn
import com.garvatia.aino.kmp.ui.model.columns.TransferSort
import com.garvatia.aino.kmp.ui.utils.stringResource
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Transfer content: a filter and sort bar above the transfer table.
@Composable
private fun transferContentBody(
    selectedIds: SnapshotStateList<TransferItemResponse>,
    transferLazyListState: LazyListState,
    transferLazyTableState: LazyListState,
    transferList: LazyPagingItems<TransferItemResponse>,
    listViewType: ListViewType,
    platform: Platform,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: TransferOrderColumn,
    onSortItemClick: (OrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    onItemClick: (TransferItemResponse) -> Unit,
    onDocumentClick: (TransferItemResponse) -> Unit,
    onSourceClick: (TransferItemResponse) -> Unit,
    onEditClick: (TransferItemResponse) -> Unit,
    onDeleteClick: (TransferItemResponse) -> Unit,
    canEditTransfer: Boolean,
    canDeleteTransfer: Boolean,
    paddingValue: PaddingValues
) {

    // The caller's padding wraps both the bar and the table.
    Column(
        modifier = Modifier.fillMaxSize()
            .padding(paddingValue)
    ) {
        // Arrangement.End pushes the filter and sort buttons to the end edge of the bar.
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End
        ) {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Spacer(modifier = Modifier.width(8.dp))
                // Keyed on the state holder itself, so the lambda is reused across recompositions
                // and rebuilt only if a different holder is passed in.
                val filterClick = remember(showFilterBottomSheet) {
                    { showFilterBottomSheet.value = true }
                }
                FilterButton(onClick = filterClick)

                Spacer(modifier = Modifier.width(8.dp))
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    val popupClick = remember { { popupSortShow.value = true } }
                    ShowButton(onClick = popupClick)
                    // Every TransferSort entry is offered, in declaration order.
                    val sortItemList = TransferSort.entries.toMutableList()
                    val sortViewItemList =
                        mutableListOf(ListViewType.LIST, ListViewType.TABLE)
                    // Keyed on onSortItemClick so that a new callback from the caller replaces the
                    // cached lambda. Otherwise sort picks would reach a stale handler.
                    val sortClick = remember(onSortItemClick) {
                        { orderColumn: OrderColumn ->
                            sortItemSelected(onSortItemClick, orderColumn)
                        }
                    }
                    SortDropDown(
                        popupSortShow,
                        sortItemList,
                        sortViewItemList,
                        orderColumn,
                        listViewType,
                        sortClick,
                        onViewChangeClick
                    )
                }
            }
        }

        // Every TransferColumn is shown, in declaration order.
        val columnList = TransferColumn.entries.toMutableList()
        val noFoundText =
            stringResource(TextKey.no_transfer_found)
        val menuTitle =
            stringResource(TextKey.transfer)
        // Counts selected transfers, not loaded or total rows. It is zero when nothing is
        // selected.
        val totalCount = selectedIds.size
        // No key is needed because the lambda captures nothing but the item it receives.
        val itemMapping = remember { { item: TransferItemResponse -> transferItemMapping(item) } }
        // Keyed on transferList so the action targets the current paging items after the caller
        // swaps them.
        val retryClick = remember(transferList) { { transferList.refresh() } }
        val loadingContent = remember(transferList) { { transferList.retry() } }


        // Not remembered, so it is rebuilt on each recomposition and always captures the current
        // callbacks.
        val lazyContent: @Composable (ReorderableCollectionItemScope, Int, TransferItemResponse) -> Unit =
            { scope, index, item ->
                transferItemList(
                    selectedIds,
                    onItemClick,
                    onDocumentClick,
                    onSourceClick,
                    scope,
                    index,
                    item
                )
            }
        // Also rebuilt each recomposition, so changes to canEditTransfer and canDeleteTransfer
        // take effect at once.
        val detailViewContent: @Composable (ReorderableCollectionItemScope, TransferItemResponse) -> Unit =
            { scope, item ->
                transferItemDetail(
                    selectedIds,
                    onEditClick,
                    onDeleteClick,
                    onSourceClick,
                    canEditTransfer,
                    canDeleteTransfer,
                    onItemClick,
                    scope,
                    item
                )
            }
        // Keyed on selectedIds so the check reads the list currently passed in. Because it is a
        // SnapshotStateList, selection changes still recompose readers without rebuilding the
        // lambda.
        val checkedSelectorLongClick = remember(selectedIds) {
            { item: TransferItemResponse ->
                isTransferSelected(
                    selectedIds,
                    item
                )
            }
        }
        // Selection is written straight into the shared list, which is what updates totalCount and
        // the row checkboxes.
        val checkedOnValueChange = remember(selectedIds) {
            { item: TransferItemResponse, selected: Boolean ->
                setTransferSelected(selectedIds, item, selected)
            }
        }

        Table(
            lazyListState = transferLazyListState,
            itemContent = lazyContent,
            lazyTableState = transferLazyTableState,
            lazyPagingItems = transferList,
            itemMapping = itemMapping,
            columnList = columnList,
            listViewType = listViewType,
            onRetryClick = retryClick,
            onLoadingClick = loadingContent,
            emptyIcon = { },
            detailView = detailViewContent,
            noFoundText = noFoundText,
            menuTitle = menuTitle,
            totalCount = totalCount,
            platform = platform,
            checkedSelectorLongClick = checkedSelectorLongClick,
            checkedOnValueChange = checkedOnValueChange
        )
    }
}
