package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.style.TextAlign
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.columns.TransferColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.DateTimeFormat

@Composable
private fun TransferAppBar(
    onBackClick: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    transferList: LazyPagingItems<TransferItemResponse>,
    canPrintTransfer: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelTransfer: Boolean,
    onExportExcelClick: () -> Unit,
    canEditTransfer: Boolean,
    onEditClick: (TransferItemResponse) -> Unit,
    canDeleteTransfer: Boolean,
    onDeleteClick: (TransferItemResponse) -> Unit,
    moreButtonLoading: Boolean,
) {
    // Menu visibility is remembered here, outside the actions lambda, so it survives recomposition
    // of the app bar actions.
    val showMenu = remember { mutableStateOf(false) }
    AppBar(
        title = stringResource(TextKey.transfers),
        showBackButton = true,
        onBackClick = { onBackClick() },
        actions = {
            TransferAppBarActions(
                selectedIds,
                transferList,
                canPrintTransfer,
                showPrintBottomSheet,
                mySnackBar,
                emptyListExportWarning,
                canExportExcelTransfer,
                onExportExcelClick,
                canEditTransfer,
                onEditClick,
                canDeleteTransfer,
                onDeleteClick,
                moreButtonLoading,
                showMenu,
            )
        },
    )
}

private fun sortColumnSelected(onSortItemClick: (TransferOrderColumn) -> Unit, orderColumn: OrderColumn) {
    // Callers must pass a TransferOrderColumn; any other OrderColumn subtype makes this cast throw
    // ClassCastException.
    onSortItemClick(orderColumn as TransferOrderColumn)
}

/**
 * Row keys for the paged list come from the transfer id, so ids must be unique across all loaded
 * pages or the lazy list rejects the duplicate key.
 */
private fun transferItemKey(item: TransferItemResponse): Any {
    return item.id
}

private fun toggleItemSelection(selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>, item: TransferItemResponse, checked: Boolean) {
    // Adding does not check for an existing entry, and remove drops only one occurrence of the id.
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

@Composable
private fun RowScope.TransferItemRow(
    isSelected: Boolean,
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    item: TransferItemResponse,
    index: Int,
    onItemClick: (TransferItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onSourceClick: (Long) -> Unit,
) {
    RowColumnCheckBoxContent(
        checked = isSelected,
        onCheckedChange = { toggleItemSelection(selectedIds, item, it) },
        column = TransferColumn.Select,
    )
    // Position is 1-based for display, so paging index 0 shows "1".
    RowColumnTextContent(
        column = TransferColumn.Order,
        text = (index + 1).toString(),
    )
    RowColumnLinkContent(
        text = item.number.toString(),
        column = TransferColumn.Number,
        onClick = { onItemClick(item) },
    )
    // Without a linked document the onClick is null, so the number shows but cannot be opened.
    RowColumnLinkContent(
        text = item.documentNumber.toString(),
        column = TransferColumn.DocumentNumber,
        onClick = item.documentId?.let { id -> { onDocumentClick(id) } },
    )
    RowColumnTextContent(
        column = TransferColumn.Date,
        text = (item.date).getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
    )
    RowColumnTextContent(
        column = TransferColumn.Description,
        text = item.description,
    )
    // The origin is clickable only when its id is present and positive. A null or zero id gives a
    // null onClick and plain text.
    RowColumnLinkContent(
        text = sourceDisplayName(item.originName, item.originAccountingCode),
        onClick = item.originId?.takeIf { it > 0L }?.let { id -> { onSourceClick(id) } },
        column = TransferColumn.From,
        textAlign = TextAlign.Start,
    )
    RowColumnTextContent(
        column = TransferColumn.ReferenceFrom,
        text = item.originReference,
    )
    // The same rule applies to the destination: only a positive id makes the link clickable.
    RowColumnLinkContent(
        text = sourceDisplayName(item.destinationName, item.destinationAccountingCode),
        onClick = item.destinationId?.takeIf { it > 0L }?.let { id -> { onSourceClick(id) } },
        column = TransferColumn.To,
        textAlign = TextAlign.Start,
    )
    RowColumnTextContent(
        column = TransferColumn.ReferenceTo,
        text = item.destinationReference,
    )
    RowColumnTextContent(
        column = TransferColumn.AmountPrice,
        text = formatCurrency(item.amountPrice),
    )
    // Project is the last column, which is why only this cell sets isEndColumn.
    RowColumnTextContent(
        column = TransferColumn.Project,
        text = item.project,
        isEndColumn = true,
    )
}
