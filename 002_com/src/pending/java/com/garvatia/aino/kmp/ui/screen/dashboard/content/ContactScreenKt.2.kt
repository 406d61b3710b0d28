package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.TextFieldValue
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope

// Top bar of the contact content: a back button and the actions that depend on the selection.
@Composable
private fun ContactContentTopBar(
    onBackClick: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    contactList: LazyPagingItems<ContactItemResponse>,
    includeHidden: Boolean,
    onIncludeHiddenChange: (Boolean) -> Unit,
    canPrintContact: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelContact: Boolean,
    onExportExcelClick: () -> Unit,
    onFutureUpdateClick: () -> Unit,
    canMergeContactTransactions: Boolean,
    onMergeTransactionsClick: () -> Unit,
    canSaveContact: Boolean,
    onPinClick: (List<Long>) -> Unit,
    onUnpinClick: (List<Long>) -> Unit,
    canEditContact: Boolean,
    onEditClick: (List<Long>) -> Unit,
    onHideSelectedClick: (List<Long>) -> Unit,
    onShowSelectedClick: (List<Long>) -> Unit,
    canDeleteContact: Boolean,
    onDeleteClick: (List<Long>) -> Unit,
    moreButtonLoading: Boolean,
) {
    // The menu starts closed, and its open state lives here so it survives recomposition of the
    // actions.
    val showMenu = remember { mutableStateOf(false) }

    AppBar(
        title = stringResource(TextKey.contacts),
        showBackButton = true,
        onBackClick = remember(onBackClick) { { onBackClick() } },
        actions = {
            ContactContentAppBarActions(
                selectedIds,
                contactList,
                includeHidden,
                onIncludeHiddenChange,
                canPrintContact,
                showPrintBottomSheet,
                mySnackBar,
                emptyListExportWarning,
                canExportExcelContact,
                onExportExcelClick,
                onFutureUpdateClick,
                canMergeContactTransactions,
                onMergeTransactionsClick,
                canSaveContact,
                onPinClick,
                onUnpinClick,
                canEditContact,
                onEditClick,
                onHideSelectedClick,
                onShowSelectedClick,
                canDeleteContact,
                onDeleteClick,
                moreButtonLoading,
                showMenu
            )
        }
    )
}

// The add button follows the scroll direction of whichever list view is shown.
@Composable
private fun ContactContentFloatingButton(
    listViewType: ListViewType,
    contactLazyListState: LazyListState,
    contactLazyTableState: LazyListState,
    contactList: LazyPagingItems<ContactItemResponse>,
    canSaveContact: Boolean,
    onAddButtonClick: () -> Unit,
) {
    AddFloatingButton(
        text = stringResource(TextKey.add_contact),
        expanded = when (listViewType) {
            ListViewType.LIST -> contactLazyListState.isScrollingUp()
            ListViewType.TABLE -> contactLazyTableState.isScrollingUp()
            else -> false
        },
        emptyList = contactList.itemCount == 0,
        visible = canSaveContact,
        onClick = remember(onAddButtonClick) { { onAddButtonClick() } }
    )
}

private fun onContactGroupItemClick(
    onGroupItemClick: (Long?) -> Unit,
    contentScrollScope: CoroutineScope,
    contactLazyListState: LazyListState,
    contactLazyTableState: LazyListState,
    id: Long?
) {
    onGroupItemClick(id)
    // Both the list and the table scroll back to the top after the group changes, whichever view
    // is shown, so neither stays mid-list on the new results.
    contactContentScrollContactListToTop(contentScrollScope, contactLazyListState, contactLazyTableState)
}

private fun clearSearchText(searchTextField: FieldStates, it: TextFieldValue) {
    // copy keeps the rest of the value and changes only the text to empty.
    searchTextField.textField.value = it.copy(text = "")
}

private fun onSearchTextChange(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it
}

private fun onContactSortItemClick(onSortItemClick: (ContactOrderColumn) -> Unit, orderColumn: OrderColumn) {
    // The cast throws a ClassCastException if a sort option other than a ContactOrderColumn is
    // passed in.
    onSortItemClick(orderColumn as ContactOrderColumn)
}

// Stable key of a contact row in the lazy list.
private fun contactItemKey(it: ContactItemResponse): Any {
    // Keys must be unique in a lazy list, so each contact id may appear only once among the loaded
    // items.
    return it.id
}

private fun onContactItemCheckedChange(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    checked: Boolean
) {
    if (checked) {
        // The id is added without checking whether it is already there, and remove drops only the
        // first match, so this relies on checked and unchecked events alternating.
        selectedIds.add(item.id)
    } else {
        selectedIds.remove(item.id)
    }
}
