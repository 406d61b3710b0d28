package com.garvatia.aino.kmp.ui.screen.dashboard.salary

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
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.SalaryColumn
import com.garvatia.aino.kmp.ui.model.columns.SalarySort
import com.garvatia.aino.kmp.ui.utils.stringResource

// Body of the salary content under the scaffold padding: the filter and sort
// toolbar above the salary table.
@Composable
private fun SalaryContentBody(
    selectedIds: SnapshotStateList<SalaryItemResponse>,
    salaryLazyListState: LazyListState,
    salaryLazyTableState: LazyListState,
    salaryList: LazyPagingItems<SalaryItemResponse>,
    listViewType: ListViewType,
    platform: Platform,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: SalaryOrderColumn,
    onSortItemClick: (OrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    onItemClick: (SalaryItemResponse) -> Unit,
    onDocumentClick: (SalaryItemResponse) -> Unit,
    onEditClick: (SalaryItemResponse) -> Unit,
    onDeleteClick: (SalaryItemResponse) -> Unit,
    onCopyClick: (SalaryItemResponse) -> Unit,
    canCopySalary: Boolean,
    canEditSalary: Boolean,
    canDeleteSalary: Boolean,
    paddingValue: PaddingValues
) {

    // The scaffold padding is applied once here, so the toolbar and the table both stay clear of
    // the scaffold bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue),
    ) {
        // The toolbar sits at the trailing edge of the row. The bottom padding keeps it apart from
        // the table below.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row {
                Spacer(modifier = Modifier.width(8.dp))
                // This only sets the flag to true. The filter sheet that reads
                // showFilterBottomSheet is not opened here.
                FilterButton(
                    onClick = { showFilterBottomSheet.value = true }
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The Box holds the sort button together with the dropdown it opens. Both share
                // popupSortShow, so the button only sets it to true and SortDropDown receives the
                // same state to close itself.
                Box {
                    ShowButton(onClick = { popupSortShow.value = true })
                    // Every SalarySort entry is offered as a sort order. These lists are rebuilt
                    // on each recomposition.
                    val orderItems = SalarySort.entries.toMutableList()
                    // Only the list and table layouts are offered as views, and the current one is
                    // marked through viewSelected.
                    val viewItems = mutableListOf(ListViewType.LIST,ListViewType.TABLE)
                    SortDropDown(
                        popupSortShow = popupSortShow,
                        orders = orderItems,
                        views = viewItems,
                        orderSelected = orderColumn,
                        onItemSelected = { column ->
                            onSortColumnSelected(
                                onSortItemClick,
                                column
                            )
                        },
                        onViewSelected = onViewChangeClick,
                        viewSelected = listViewType
                    )
                }
            }
        }
        // The same selectedIds list drives the checkbox state, the selected count shown by the
        // table, and the row and action slots, so a change from any of them shows up in all.
        // Refresh and retry go straight to the paging items. Each row is keyed by salaryItemKey,
        // and every SalaryColumn entry becomes a column.
        Table(
            items = salaryList,
            itemKey = ::salaryItemKey,
            columnsTable = SalaryColumn.entries.toMutableList(),
            listState = salaryLazyListState,
            tableState = salaryLazyTableState,
            type = listViewType,
            onRefresh = { salaryList.refresh() },
            onRetry = { salaryList.retry() },
            headerContent = { },
            emptyData = stringResource(TextKey.no_salary_found),
            tableTitle = stringResource(TextKey.payroll),
            selectedDataCount = selectedIds.size,
            platform = platform,
            isItemSelected = { item -> isSalarySelected(selectedIds, item) },
            onItemSelectedChange = { item, checked ->
                onSalarySelectedChange(selectedIds, item, checked)
            },
            listRow = { scope, index, item ->
                salaryItemRow(
                    selectedIds = selectedIds,
                    onItemClick = onItemClick,
                    onDocumentClick = onDocumentClick,
                    scope = scope,
                    index = index,
                    item = item
                )
            },
            listActions = { scope, item ->
                salaryItemActions(
                    selectedIds = selectedIds,
                    onEditClick = onEditClick,
                    onDeleteClick = onDeleteClick,
                    onCopyClick = onCopyClick,
                    canCopySalary = canCopySalary,
                    canEditSalary = canEditSalary,
                    canDeleteSalary = canDeleteSalary,
                    onItemClick = onItemClick,
                    scope = scope,
                    item = item
                )
            }
        )
    }
}
