/*
 * Two private composables support the cash flow screen: one hands every piece of list, filter,
 * permission and callback state unchanged to CashFlowContent, and one draws an item's selection
 * checkbox. Selection lives in the shared SnapshotStateList of ids, which the checkbox only reads.
 * Any change to that list goes through the click callback supplied by the caller.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.model.ListViewType

// Forwards all cash flow content arguments to CashFlowContent.
@Composable
private fun invokeCashFlowContent(
    activeCashFlowList: LazyPagingItems<CashFlowItemResponse>,
    cashFlowListForTab: (CashFlowType) -> LazyPagingItems<CashFlowItemResponse>?,
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<Long>,
    cashFlowType: CashFlowType,
    cashFlowListType: CashFlowListType,
    onCashFlowListTypeClick: (CashFlowListType) -> Unit,
    listViewType: ListViewType,
    orderColumn: CashFlowOrderColumn,
    showFilterBottomSheet: MutableState<Boolean>,
    showPrintBottomSheet: MutableState<Boolean>,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    moreButtonLoading: Boolean,
    canSaveCashFlow: Boolean,
    canEditCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    canPrintCashFlow: Boolean,
    canExportExcelCashFlow: Boolean,
    onViewChangeClick: (ListViewType) -> Unit,
    onSortItemClick: (CashFlowOrderColumn) -> Unit,
    onBackClick: () -> Unit,
    onItemClick: (cashFlow: CashFlowItemResponse) -> Unit,
    onDocumentClick: (cashFlow: CashFlowItemResponse) -> Unit,
    onInvoiceClick: (cashFlow: CashFlowItemResponse) -> Unit,
    onContactClick: (cashFlow: CashFlowItemResponse) -> Unit,
    onDeleteClick: (selectedIds: SnapshotStateList<Long>) -> Unit,
    onEditClick: (cashFlowId: Long) -> Unit,
    onCopyClick: (cashFlowId: Long) -> Unit,
    onExportExcelClick: () -> Unit,
    onFutureUpdateClick: () -> Unit,
    bottomSheetContent: @Composable () -> Unit,
    platform: Platform
) {
    // The arguments are passed by position, so their order must match CashFlowContent's parameters
    // exactly. Swapping neighbours of the same type would still compile but route the wrong value:
    // the three MutableState<Boolean> sheet flags, the five permission Booleans, or the four
    // per-item CashFlowItemResponse callbacks.
    CashFlowContent(activeCashFlowList, cashFlowListForTab, direction, selectedIds, cashFlowType, cashFlowListType, onCashFlowListTypeClick, listViewType, orderColumn, showFilterBottomSheet, showPrintBottomSheet, showReceiptPrintBottomSheet, moreButtonLoading, canSaveCashFlow, canEditCashFlow, canDeleteCashFlow, canPrintCashFlow, canExportExcelCashFlow, onViewChangeClick, onSortItemClick, onBackClick, onItemClick, onDocumentClick, onInvoiceClick, onContactClick, onDeleteClick, onEditClick, onCopyClick, onExportExcelClick, onFutureUpdateClick, bottomSheetContent, platform)
}

// Selection checkbox placed at the bottom end of a cash flow list item.
@Composable
private fun BoxScope.CashFlowListItemCheckbox(
    selectedIds: SnapshotStateList<Long>,
    item: CashFlowItemResponse,
    onCheckBoxClick: () -> Unit
) {
    // The checked state is worked out on each composition from selectedIds.contains(item.id).
    // Because the list is snapshot state, adding or removing an id recomposes the box. The new
    // Boolean from onCheckedChange is ignored, so with id 5 in the list the box stays checked
    // after a click until the callback removes 5. The 2 dp offset pushes the box past the item's
    // bottom-end corner, and the hand icon appears on hover.
    Checkbox(modifier = Modifier.align(Alignment.BottomEnd).offset(2.dp, 2.dp).pointerHoverIcon(PointerIcon.Hand), checked = selectedIds.contains(item.id), onCheckedChange = {
        onCheckBoxClick()
    })
}
