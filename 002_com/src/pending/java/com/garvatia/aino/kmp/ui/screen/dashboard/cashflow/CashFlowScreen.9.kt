/*
 * Shows one pager page as a paged cash flow table whose columns, header, rows and row menu depend
 * on the tab's list type and on cashFlowType. The page index selects both the paging items and the
 * list type, and every lambda built here is passed to Table. Only the ALL tab allows selection,
 * which reads and changes selectedIds, a snapshot list the caller owns and shares across pages.
 * The ITEMS tab shows source rows, with no selection and no menu.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Content of one pager page: the cash flow table of the tab at [page].
@Composable
private fun PagerScope.CashFlowPage(
    cashFlowListForTab: (Int) -> LazyPagingItems<CashFlowItemResponse>?,
    cashFlowType: CashFlowType,
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<CashFlowItemResponse>,
    listViewType: ListViewType,
    platform: Platform,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDocumentClick: (CashFlowItemResponse) -> Unit,
    onContactClick: (CashFlowItemResponse) -> Unit,
    onInvoiceClick: (CashFlowItemResponse) -> Unit,
    onDeleteClick: (CashFlowItemResponse) -> Unit,
    onEditClick: (CashFlowItemResponse) -> Unit,
    onCopyClick: (CashFlowItemResponse) -> Unit,
    canEditCashFlow: Boolean,
    canSaveCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    page: Int
) {
    // May be null, and then refresh and retry do nothing.
    val cashFlowList = cashFlowListForTab(page)
    val listType = cashFlowListTypeForTab(page)
    val isAllTab = listType == CashFlowListType.ALL
    val isItemsTab = listType == CashFlowListType.ITEMS
    // True only for the ALL tab of the CONTACT type, so an ALL tab for INCOME still uses the Other
    // columns and header.
    val isContactAllTable = isAllTab && cashFlowType == CashFlowType.CONTACT
    // List view and table view each keep their own remembered scroll state, so switching
    // listViewType does not share a scroll position.
    val lazyListState = rememberLazyListState()
    val lazyTableState = rememberLazyListState()

    // Each branch must match the header branch in onHeaderContent, or the column titles will not
    // line up with the cells.
    val columns = if (isItemsTab) {
        SourceCashFlowColumn.entries.toMutableList()
    } else if (isContactAllTable) {
        ContactCashFlowColumn.entries.toMutableList()
    } else {
        OtherCashFlowColumn.entries.toMutableList()
    }

    // Returns the item itself on every tab except ITEMS, where it returns null. It is rebuilt only
    // when isItemsTab changes.
    val itemKey = remember(isItemsTab) {
        { item: CashFlowItemResponse ->
            if (!isItemsTab) {
                item
            } else null
        }
    }
    // Keyed on the paging items instance, so a new list for the tab gets fresh refresh and retry
    // lambdas.
    val onRefresh: () -> Unit = remember(cashFlowList) {
        { cashFlowList?.refresh() }
    }
    val onRetry: () -> Unit = remember(cashFlowList) {
        { cashFlowList?.retry() }
    }
    val onHeaderContent: @Composable RowScope.() -> Unit = {
        when {
            isItemsTab -> {
                SourceCashFlowTableHeader()
            }
            isContactAllTable -> {
                ContactCashFlowTableHeader()
            }
            else -> {
                OtherCashFlowTableHeader()
            }
        }
    }
    // Selection is tested with contains, so the equality of CashFlowItemResponse decides whether a
    // row shows as selected.
    val onItemContent: @Composable ReorderableCollectionItemScope.(Int, CashFlowItemResponse) -> Unit =
        { position, item ->
            if (isItemsTab) {
                SourceCashFlowTableItem(
                    position = position,
                    sourceCashFlow = item,
                )
            } else {
                CashFlowTableItem(
                    position = position,
                    cashFlow = item,
                    isSelectable = isAllTab,
                    isSelected = selectedIds.contains(item),
                    isDashboard = isAllTab,
                    isContactTable = isContactAllTable,
                    onSelect = {
                        if (it) selectedIds.add(item) else selectedIds.remove(item)
                    },
                    onDocumentClick = onDocumentClick,
                    onContactClick = onContactClick,
                    onInvoiceClick = onInvoiceClick
                )
            }
        }

    // ITEMS rows get no menu. Copy is invoked only when the item has a non-null id, while edit and
    // delete are invoked for any item.
    val onReorderContent: @Composable ReorderableCollectionItemScope.(CashFlowItemResponse) -> Unit =
        { item ->
            if (!isItemsTab) {
                CashFlowTableMenu(
                    cashFlowId = item.id,
                    uuid = item.uuid,
                    cashFlowType = cashFlowType,
                    withReorder = false,
                    isSelectable = isAllTab,
                    isDashboard = isAllTab,
                    canEditCashFlow = canEditCashFlow,
                    canSaveCashFlow = canSaveCashFlow,
                    canDeleteCashFlow = canDeleteCashFlow,
                    onClick = { onItemClick.invoke(item) },
                    onEditClick = { onEditClick.invoke(item) },
                    onDeleteClick = { onDeleteClick.invoke(item) },
                    onCopyClick = { item.id?.let { onCopyClick.invoke(item) } }
                )
            }
        }
    // Reports false outside the ALL tab even when selectedIds contains the item, which matches
    // isSelectable being false there.
    val isSelectedItem = remember(isAllTab, selectedIds) {
        { item: CashFlowItemResponse? -> isAllTab && selectedIds.contains(item) }
    }
    // Changes the same list as the onSelect passed to CashFlowTableItem, so a selection made
    // through Table or through a row both appear in selectedIds.
    val onSelect: (CashFlowItemResponse, Boolean) -> Unit = remember(selectedIds) {
        { item: CashFlowItemResponse, selected: Boolean ->
            if (selected) selectedIds.add(item) else selectedIds.remove(item)
        }
    }
    Table(
        listViewType = listViewType,
        lazyListState = lazyListState,
        lazyTableState = lazyTableState,
        platform = platform,
        columns = columns,
        items = cashFlowList,
        selectedItemsCount = if (isAllTab) selectedIds.count() else 0,
        onRefresh = onRefresh,
        onRetry = onRetry,
        onHeaderContent = onHeaderContent,
        itemKey = itemKey,
        onItemContent = onItemContent,
        onReorderContent = onReorderContent,
        isSelectedItem = isSelectedItem,
        onSelect = onSelect,
        noItemsFoundTextId = when (cashFlowType) {
            // INCOME and COST have fixed texts. Any other type picks its text by direction, so
            // CONTACT with RECEIVE shows no_receipt_found and with any other direction shows
            // no_payment_found.
            CashFlowType.INCOME -> stringResource(TextKey.no_income_found)
            CashFlowType.COST -> stringResource(TextKey.no_expense_found)
            else -> if (direction == CashFlowDirection.RECEIVE) stringResource(TextKey.no_receipt_found) else stringResource(TextKey.no_payment_found)
        },
        conditionTextId = if (direction == CashFlowDirection.RECEIVE) stringResource(TextKey.receipts) else stringResource(TextKey.payment)
    )
}
