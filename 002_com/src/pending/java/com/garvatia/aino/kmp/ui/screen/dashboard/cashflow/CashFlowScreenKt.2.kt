/*
 * Helpers for a cash-flow list screen. The app bar composable picks a title from the direction and
 * type and passes its permission flags and callbacks, together with a remembered menu flag, to the
 * bar content. The other helpers scroll a pager to a tab, cast sort columns, choose row keys and
 * header columns for the tab shown, and add or remove ids in the shared selectedIds list, which
 * the bar content also receives.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun cashFlowContentAppBar(
    direction: CashFlowDirection,
    cashFlowType: CashFlowType,
    onBackClick: () -> Unit,
    isAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    currentCashFlowList: LazyPagingItems<CashFlowItemResponse>,
    canPrintCashFlow: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    selectCashFlowWarning: String,
    canExportExcelCashFlow: Boolean,
    onExportExcelClick: () -> Unit,
    canEditCashFlow: Boolean,
    onEditClick: (Long) -> Unit,
    canSaveCashFlow: Boolean,
    onCopyClick: (Long) -> Unit,
    canDeleteCashFlow: Boolean,
    onDeleteClick: (Long) -> Unit,
    moreButtonLoading: Boolean,
) {
    // Remembered so the menu's open state survives recomposition; it starts closed and is owned
    // here, not by the caller.
    val showMenu = remember { mutableStateOf(false) }
    // RECEIVE with INCOME gives incomes and any other RECEIVE type gives receipts; PAYMENT with
    // COST gives expenses and any other PAYMENT type gives payments.
    val title = when (direction) {
        CashFlowDirection.RECEIVE -> {
            if (cashFlowType == CashFlowType.INCOME) stringResource(TextKey.incomes) else stringResource(
                TextKey.receipts
            )
        }

        CashFlowDirection.PAYMENT -> {
            if (cashFlowType == CashFlowType.COST) stringResource(TextKey.expenses) else stringResource(
                TextKey.payments
            )
        }
    }
    AppBar(
        title = title,
        isCenterContentEnabled = true,
        onBackClick = { onBackClick() }
    ) {
        // Arguments are positional, so their order must match the bar content's parameters
        // exactly; swapping two of the same type, such as the Boolean flags, the MutableState
        // sheets or the two warning strings, would still compile but wire the wrong value.
        cashFlowContentBarContent(
            isAllTab, selectedIds, currentCashFlowList, canPrintCashFlow, showPrintBottomSheet,
            mySnackBar, emptyListExportWarning, showReceiptPrintBottomSheet, selectCashFlowWarning,
            canExportExcelCashFlow, onExportExcelClick, canEditCashFlow, onEditClick, canSaveCashFlow,
            onCopyClick, canDeleteCashFlow, onDeleteClick, moreButtonLoading, showMenu
        )
    }

}

private fun launchTabScroll(coroutineScope: CoroutineScope, pagerState: PagerState, tabIndex: Int) {
    // launch returns at once and the page animation runs inside the given scope, so it stops if
    // that scope is cancelled.
    coroutineScope.launch { pagerState.animateScrollToPage(tabIndex) }
}

private fun sortItemClick(onSortItemClick: (CashFlowOrderColumn) -> Unit, orderColumn: OrderColumn) {
    // orderColumn must be a CashFlowOrderColumn, because any other OrderColumn makes this cast
    // throw ClassCastException.
    onSortItemClick(orderColumn as CashFlowOrderColumn)
}

private fun itemKey(pageIsItemsTab: Boolean, item: CashFlowItemResponse): Any {
    // On the items tab, a row with sourceId 7 gets the key "source-7", and a row with a null
    // sourceId and id 12 gets "source-12". Other tabs use the Long id as it is. Keys must be
    // unique within a list, so rows on the items tab need distinct sourceIds.
    return if (pageIsItemsTab) "source-${item.sourceId ?: item.id}" else item.id
}

@Composable
private fun tableHeader(
    pageIsItemsTab: Boolean, pageIsContactAllTable: Boolean, table: RowScope
) {
    // The items tab has no Select column, so its rows get no selection header. In every branch,
    // only the last column is given the bigger weight.
    if (pageIsItemsTab) {
        table.HeaderColumnContent(SourceCashFlowColumn.Order)
        table.HeaderColumnContent(SourceCashFlowColumn.Number)
        table.HeaderColumnContent(SourceCashFlowColumn.DocumentNumber)
        table.HeaderColumnContent(SourceCashFlowColumn.Date)
        table.HeaderColumnContent(SourceCashFlowColumn.AccountName)
        table.HeaderColumnContent(SourceCashFlowColumn.ContactName)
        table.HeaderColumnContent(SourceCashFlowColumn.Description)
        table.HeaderColumnContent(SourceCashFlowColumn.AmountPrice)
        table.HeaderColumnContent(SourceCashFlowColumn.Project, isWeightBigger = true)
    } else if (pageIsContactAllTable) {
        // The contact table has the same columns as the default table, plus InvoiceNumber at the
        // end, which takes the bigger weight instead of Project.
        table.HeaderColumnContent(ContactCashFlowColumn.Select, isClickable = true)
        table.HeaderColumnContent(ContactCashFlowColumn.Order)
        table.HeaderColumnContent(ContactCashFlowColumn.Number)
        table.HeaderColumnContent(ContactCashFlowColumn.DocumentNumber)
        table.HeaderColumnContent(ContactCashFlowColumn.Date)
        table.HeaderColumnContent(ContactCashFlowColumn.Description)
        table.HeaderColumnContent(ContactCashFlowColumn.AmountPrice)
        table.HeaderColumnContent(ContactCashFlowColumn.Project)
        table.HeaderColumnContent(
            ContactCashFlowColumn.InvoiceNumber,
            isWeightBigger = true
        )
    } else {
        // This is the default layout for tabs that are neither the items tab nor the contact
        // table.
        table.HeaderColumnContent(OtherCashFlowColumn.Select, isClickable = true)
        table.HeaderColumnContent(OtherCashFlowColumn.Order)
        table.HeaderColumnContent(OtherCashFlowColumn.Number)
        table.HeaderColumnContent(OtherCashFlowColumn.DocumentNumber)
        table.HeaderColumnContent(OtherCashFlowColumn.Date)
        table.HeaderColumnContent(OtherCashFlowColumn.Description)
        table.HeaderColumnContent(OtherCashFlowColumn.AmountPrice)
        table.HeaderColumnContent(OtherCashFlowColumn.Project, isWeightBigger = true)
    }
}

private fun selectCashFlowItem(
    selectedIds: SnapshotStateList<Long>, item: CashFlowItemResponse, checked: Boolean
) {
    // add does not check for duplicates, so checking an id that is already selected adds a second
    // copy, and remove then drops only one copy. For example, checking id 5 twice and unchecking
    // it once leaves 5 selected.
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

private fun toggleCashFlowItemSelection(
    selectedIds: SnapshotStateList<Long>,
    item: CashFlowItemResponse,
    checked: Boolean,
) {
    // Behaves the same as selectCashFlowItem, so the duplicate-add rule applies here too.
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}
