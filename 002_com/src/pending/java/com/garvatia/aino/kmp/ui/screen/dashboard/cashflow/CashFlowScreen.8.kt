/*
 * Renders one cash flow entry either as a table row or as a list item inside a reorderable
 * collection, and tracks checkbox selection. Both forms share a SnapshotStateList of selected
 * entry ids, which the helpers change and read, so Compose recomposes rows when it changes.
 * Selection counts only on the "all" tab: an id left in the list still shows as unselected
 * elsewhere.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Table row for a cash flow entry; selection only applies on the "all" tab.
@Composable
private fun ReorderableCollectionItemScope.cashFlowSelectableRow(
    pageIsItemsTab: Boolean,
    pageIsAllTab: Boolean,
    pageIsContactAllTable: Boolean,
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
    onInvoiceClick: (Long) -> Unit,
    index: Int,
    item: CashFlowItemResponse
) {
    val isSelected = pageIsAllTab && selectedIds.contains(item.id)
    // The click lambda is remembered with the callback and item as keys, so RowContent gets the
    // same lambda on every recomposition until either one changes.
    RowContent(
        isSelected,
        false,
        false,
        remember(onItemClick, item) { { onItemClick(item) } }
    ) {
        cashFlowRowContent(
            pageIsItemsTab,
            index,
            item,
            onItemClick,
            pageIsContactAllTable,
            isSelected,
            selectedIds,
            onDocumentClick,
            onContactClick,
            onInvoiceClick
        )
    }
}

/**
 * List-item form; outside the items tab both the title and the contact click handler are null.
 */
@Composable
private fun ReorderableCollectionItemScope.cashFlowListItem(
    pageIsItemsTab: Boolean,
    pageIsAllTab: Boolean,
    cashFlowType: CashFlowType,
    selectedIds: SnapshotStateList<Long>,
    canEditCashFlow: Boolean,
    canSaveCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDeleteClick: (CashFlowItemResponse) -> Unit,
    onEditClick: (CashFlowItemResponse) -> Unit,
    onCopyClick: (CashFlowItemResponse) -> Unit,
    onContactClick: (Long) -> Unit,
    item: CashFlowItemResponse
) {
    // On the items tab the title is the contact, or the account optionally followed by its contact.
    val title =
        if (!pageIsItemsTab) {
            null
        } else if (cashFlowType == CashFlowType.CONTACT) {
            contactDisplayName(item.contactName, item.contactAccountingCode)
        } else {
            val accountTitle = item.accountName
            // An entry without a contact id or with a blank contact name shows the account name
            // alone; with a contact, the account name comes first, then " / ", then the contact's
            // display name.
            if (item.contactId == null || item.contactName.isBlank()) {
                accountTitle
            } else {
                "$accountTitle / ${contactDisplayName(item.contactName, item.contactAccountingCode)}"
            }
        }

    val onItemContactClick =
        if (!pageIsItemsTab) {
            null
        } else {
            // With no contact id, no contact handler is passed on, even on the items tab.
            item.contactId?.let { contactId ->
                remember(onContactClick, contactId) { { onContactClick(contactId) } }
            }
        }
    CashFlowListItemContent(
        item,
        title,
        onItemContactClick,
        pageIsAllTab,
        selectedIds,
        onDeleteClick,
        onEditClick,
        onCopyClick,
        canEditCashFlow,
        canSaveCashFlow,
        canDeleteCashFlow,
        onItemClick
    )
}

/**
 * Applies the same rule as the table row: the "all" tab plus membership in selectedIds.
 */
private fun isCashFlowItemSelected(
    pageIsAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    item: CashFlowItemResponse
) = pageIsAllTab && selectedIds.contains(item.id)

private fun setCashFlowItemChecked(
    selectedIds: SnapshotStateList<Long>,
    item: CashFlowItemResponse,
    checked: Boolean
) {
    // add appends even when the id is already present, and remove takes out only its first
    // occurrence.
    if (checked) {
        selectedIds.add(item.id)
    } else {
        selectedIds.remove(item.id)
    }
}
