package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.DocumentColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
private fun documentItemRow(
    selectedIds: SnapshotStateList<Long>,
    onDeleteClick: (DocumentItemResponse) -> Unit,
    onEditClick: (DocumentItemResponse) -> Unit,
    onCopyClick: (DocumentItemResponse) -> Unit,
    onItemLockDocumentClick: (DocumentItemResponse, Boolean) -> Unit,
    canSaveDocument: Boolean,
    canEditDocument: Boolean,
    canDeleteDocument: Boolean,
    canLockDocument: Boolean,
    onItemClick: (DocumentItemResponse) -> Unit,
    table: ReorderableCollectionItemScope,
    item: DocumentItemResponse
) {
    DocumentListItemContent(
        item = item,
        selectedIds = selectedIds,
        onDeleteClick = onDeleteClick,
        onEditClick = onEditClick,
        onCopyClick = onCopyClick,
        onLockClick = onItemLockDocumentClick,
        canSave = canSaveDocument,
        canEdit = canEditDocument,
        canDelete = canDeleteDocument,
        canLock = canLockDocument,
        onItemClick = onItemClick
    )
}

/**
 * This is a linear scan over the selected ids.
 */
private fun isDocumentSelected(selectedIds: SnapshotStateList<Long>, item: DocumentItemResponse): Boolean {
    return item.id in selectedIds
}

private fun onDocumentCheckedChange(selectedIds: SnapshotStateList<Long>, item: DocumentItemResponse, checked: Boolean) {
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

@Composable
private fun PagerScope.pageContent(
    documentListForTab: (Int) -> LazyPagingItems<DocumentItemResponse>?,
    selectedIds: SnapshotStateList<Long>,
    listViewType: ListViewType,
    platform: Platform,
    onItemClick: (DocumentItemResponse) -> Unit,
    onDeleteClick: (DocumentItemResponse) -> Unit,
    onEditClick: (DocumentItemResponse) -> Unit,
    onCopyClick: (DocumentItemResponse) -> Unit,
    onItemLockDocumentClick: (DocumentItemResponse, Boolean) -> Unit,
    canSaveDocument: Boolean,
    canEditDocument: Boolean,
    canDeleteDocument: Boolean,
    canLockDocument: Boolean,
    page: Int
) {
    val pageDocumentList = documentListForTab(page)
    // Each pager page remembers its own list and table scroll states while it stays composed.
    val pageLazyListState = rememberLazyListState()
    val pageLazyTableState = rememberLazyListState()
    // This is a fresh mutable copy on each composition, so the entries' own order is never
    // touched.
    val columns = DocumentColumn.entries.toMutableList()
    val noReceiptFound = stringResource(TextKey.no_receipt_found)
    val receipt = stringResource(TextKey.receipt)
    // Reading size here makes this page recompose when the selection changes. Table gets this as
    // its count, so it is the number of selected ids, not the number of documents.
    val size = selectedIds.size

    // The key lambda is remembered without keys, so Table gets the same instance on every
    // recomposition of this page.
    val onItemClickKey = remember { { item: DocumentItemResponse -> documentItemKey(item) } }
    // Keyed on the page's list so a new list gets a new callback; when the list is null, refresh
    // does nothing.
    val refresh: () -> Unit = remember(pageDocumentList) { { pageDocumentList?.refresh() } }
    // Same keying as refresh; when the list is null, retry does nothing.
    val retry: () -> Unit = remember(pageDocumentList) { { pageDocumentList?.retry() } }
    val rowContent: @Composable (ReorderableCollectionItemScope, DocumentItemResponse) -> Unit = { table, item -> documentItemRow(selectedIds, onDeleteClick, onEditClick, onCopyClick, onItemLockDocumentClick, canSaveDocument, canEditDocument, canDeleteDocument, canLockDocument, onItemClick, table, item) }
    val itemContent: @Composable (ReorderableCollectionItemScope, Int, DocumentItemResponse) -> Unit = { scope, index, item -> documentItemContent(selectedIds, onItemClick, scope, index, item) }
    // Reads go through the snapshot list, so check marks recompose when ids are added or removed.
    val isSelected = remember(selectedIds) { { item: DocumentItemResponse -> isDocumentSelected(selectedIds, item) } }
    val onCheckedChange = remember(selectedIds) { { item: DocumentItemResponse, checked: Boolean -> onDocumentCheckedChange(selectedIds, item, checked) } }
    Table(
        pageScrollState = pageLazyListState,
        pageLazyTableState = pageLazyTableState,
        count = size,
        listContent = pageDocumentList,
        key = onItemClickKey,
        columns = columns,
        type = listViewType,
        refresh = refresh,
        retry = retry,
        headerContent = { },
        noDataText = noReceiptFound,
        itemName = receipt,
        platform = platform,
        rowContent = rowContent,
        itemContent = itemContent,
        isChecked = isSelected,
        onCheckedChange = onCheckedChange,
    )
}
