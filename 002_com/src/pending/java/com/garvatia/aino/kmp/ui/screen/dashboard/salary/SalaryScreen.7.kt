package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.columns.SalaryColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.DateTimeFormat
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
private fun SalaryAppBarContent(
    selectedIds: SnapshotStateList<Long>,
    salaryList: LazyPagingItems<SalaryItemResponse>,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelSalary: Boolean,
    onExportExcelClick: () -> Unit,
    onBackClick: () -> Unit,
    canCopySalary: Boolean,
    onCopyClick: (SalaryItemResponse) -> Unit,
    canEditSalary: Boolean,
    onEditClick: (SalaryItemResponse) -> Unit,
    canDeleteSalary: Boolean,
    onDeleteClick: (SalaryItemResponse) -> Unit,
    canPrintSalary: Boolean,
    moreButtonLoading: Boolean
) {
    // Menu visibility is held here so it survives recomposition of the app bar's content.
    val showMenu = remember { mutableStateOf(false) }

    AppBar(
        title = stringResource(TextKey.salary_list),
        startBtn = true,
        onBackClick = remember(onBackClick) { { onBackClick() } }
    ) {
        SalaryScreenContent(
            selectedIds = selectedIds,
            salaryList = salaryList,
            canPrintSalary = canPrintSalary,
            showPrintBottomSheet = showPrintBottomSheet,
            mySnackBar = mySnackBar,
            emptyListExportWarning = emptyListExportWarning,
            canExportExcelSalary = canExportExcelSalary,
            onExportExcelClick = onExportExcelClick,
            canCopySalary = canCopySalary,
            onCopyClick = onCopyClick,
            canEditSalary = canEditSalary,
            onEditClick = onEditClick,
            canDeleteSalary = canDeleteSalary,
            onDeleteClick = onDeleteClick,
            moreButtonLoading = moreButtonLoading,
            showMenu = showMenu
        )
    }
}

private fun SalarySortItemClick(
    item: OrderColumn,
    onSortItemClick: (SalaryOrderColumn) -> Unit
) {
    // Throws ClassCastException unless the table only hands this callback SalaryOrderColumn
    // values; the shared table API types them as OrderColumn.
    onSortItemClick(item as SalaryOrderColumn)
}

/**
 * The id serves as the list key, so it must be unique across loaded pages and stable between
 * reloads.
 */
private fun SalaryItemId(item: SalaryItemResponse): Any = item.id

private fun SalaryItemChecked(selectedIds: SnapshotStateList<Long>, item: SalaryItemResponse, checked: Boolean) {
    // Selection is stored by id, not by item, so it survives paging reloads that produce new item
    // instances. add appends without a membership check, and remove drops a single matching id.
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

@Composable
private fun SalaryTableRow(
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (SalaryItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    itemScope: ReorderableCollectionItemScope,
    item: SalaryItemResponse,
    index: Int
) {
    // Reading the snapshot list here makes the row recompose whenever the selection changes.
    val selected = selectedIds.contains(item.id)
    // Keyed on item because lazy rows are reused; a stale lambda would open the previous item.
    val onRowClick = remember(onItemClick, item) { { onItemClick(item) } }
    // Keyed on item so the checkbox always toggles the id of the row currently bound to this slot.
    val onCheckedChange = remember(selectedIds, item) { { checked: Boolean ->
        SalaryItemChecked(selectedIds, item, checked)
    } }
    val onOrderClick = remember(onItemClick, item) { { onItemClick(item) } }

    RowContent(
        selected = selected,
        onClick = onRowClick
    ) {
        RowColumnCheckBoxContent(
            checked = selected,
            onCheckedChange = onCheckedChange,
            column = SalaryColumn.Select
        )
        RowColumnTextContent(
            text = (index + 1).toString(),
            column = SalaryColumn.Order,
        )
        RowColumnLinkContent(
            text = item.number.toString(),
            column = SalaryColumn.Number,
            onClick = onOrderClick
        )
        RowColumnLinkContent(
            text = item.documentNumber.toString(),
            column = SalaryColumn.DocumentNumber,
            onClick = item.documentId?.let { id -> remember(onDocumentClick, id) { { onDocumentClick(id) } } }
        )
        RowColumnTextContent(
            text = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
            column = SalaryColumn.Date
        )
        RowColumnTextContent(
            text = item.description,
            column = SalaryColumn.Description
        )
        RowColumnTextContent(
            text = item.amountPrice.formatCurrency(),
            column = SalaryColumn.AmountPrice
        )
        RowColumnTextContent(
            text = item.project,
            column = SalaryColumn.Project,
            showEndDivider = true
        )
    }
}

@Composable
private fun SalaryTableItem(
    onEditClick: (SalaryItemResponse) -> Unit,
    onDeleteClick: (SalaryItemResponse) -> Unit,
    onCopyClick: (SalaryItemResponse) -> Unit,
    canCopySalary: Boolean,
    canEditSalary: Boolean,
    canDeleteSalary: Boolean,
    itemScope: ReorderableCollectionItemScope,
    item: SalaryItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (SalaryItemResponse) -> Unit
) {
    SalaryListItemContent(
        selectedIds = selectedIds,
        item = item,
        onEditClick = onEditClick,
        onDeleteClick = onDeleteClick,
        onCopyClick = onCopyClick,
        canCopySalary = canCopySalary,
        canEditSalary = canEditSalary,
        canDeleteSalary = canDeleteSalary,
        onItemClick = onItemClick
    )
}

/**
 * Uses the same id-based rule as the table row, so the list and table layouts agree on selection.
 */
private fun IsSalaryItemSelected(selectedIds: SnapshotStateList<Long>, item: SalaryItemResponse): Boolean = selectedIds.contains(item.id)

private fun SalaryItemSelectionChanged(selectedIds: SnapshotStateList<Long>, item: SalaryItemResponse, checked: Boolean) {
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}
