package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactMergeTransactionsRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.ContactColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.platform.PreferencesHelper

private fun hideContact(viewModel: ContactViewModel, contact: ContactItemResponse) {
    viewModel.hideContact(contact.id)
}

@Composable
private fun ContactScreenPanels(
    showFilterBottomSheet: MutableState<Boolean>,
    filter: MutableMap<Filter, FilterMutableItem>,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    isPrintButtonLoading: MutableState<PrintType?>,
    selectedPrintType: MutableState<PrintType?>,
    selectedPageType: MutableState<PageType?>,
    viewModel: ContactViewModel,
    selectedIds: SnapshotStateList<Long>,
    showDeleteDialog: MutableState<Boolean>,
    contactList: LazyPagingItems<ContactItemResponse>,
    groupList: LazyPagingItems<GroupItemResponse>,
    selectedId: MutableState<Long?>
) {
    // Only filter columns with a type other than NONE are offered, and the sheet edits a copy of
    // the map.
    FilterBottomSheet(
        show = showFilterBottomSheet,
        columns = ContactFilter.entries.filterNot { it.filterType == FilterFiledType.NONE }
            .toMutableList(),
        filterState = filter.toMutableMap(),
        filterSelect = { newFilter ->
            newFilter.forEach { (key, value) ->
                filter[key]?.value?.value = value.value.value
                filter[key]?.secondValue?.value = value.secondValue.value
                filter[key]?.filterType?.value = value.filterType.value
            }
        }
    )
    // Direct printing always uses A4_LANDSCAPE here.
    PrintBottomSheet(
        show = showPrintBottomSheet,
        columns = ContactColumn.entries.toMutableList(),
        selectedColumns = preferencesFKeys.contactListPrintColumns,
        selectedPageType = preferencesFKeys.contactListPrintPageType,
        selectedDirectPrintType = "A4_LANDSCAPE",
        isBtnLoading = isPrintButtonLoading.value,
        selected = { type, pType, printColumnList -> selectedPrintType.value = type ; selectedPageType.value = pType ; viewModel.contactPrint(pType, printColumnList, selectedIds) }
    )
    DeleteContactDialog(
        showDeleteDialog = showDeleteDialog,
        selectedIds = ContactMultiIdRequest(selectedIds.map {
            // With no checked rows, the dialog falls back to the single contact held in
            // selectedId.
            ContactIdRequest(
                it
            )
        }.ifEmpty { listOf(ContactIdRequest(selectedId.value)) }.toMutableList()),
        onDelSuccess = { selectedIds.clear() ; contactList.refresh() ; groupList.refresh() },
    )
}

private fun showContacts(viewModel: ContactViewModel, contactIds: Collection<Long>) {
    viewModel.showContacts(contactIds)
}

private fun hideContacts(viewModel: ContactViewModel, contactIds: Collection<Long>) {
    viewModel.hideContacts(contactIds)
}

/**
 * The selection is emptied before switching hidden-contact inclusion so ids from the previous list
 * are not kept.
 */
private fun clearSelectionAndSetIncludeHidden(
    selectedIds: SnapshotStateList<Long>,
    viewModel: ContactViewModel,
    includeHidden: Boolean
) {
    selectedIds.clear()
    viewModel.includeHiddenContacts.value = includeHidden
}

private fun mergeContacts(
    mySnackBar: StackedSnakbarHostState,
    mergeWarningMessage: String,
    viewModel: ContactViewModel,
    contactIds: List<Long>,
    targetContactId: Long
) {
    // Fewer than two ids only shows the warning and sends no request.
    if (contactIds.size < 2) {
        mySnackBar.showWarningSnackbar(
            mergeWarningMessage,
            duration = StackedSnackbarDuration.Short
        )
        return
    }

    // Ids are deduplicated before sending, e.g. [3, 3, 7] becomes [3, 7].
    viewModel.mergeContactTransactions(
        ContactMergeTransactionsRequest(
            contactIds = contactIds.distinct(),
            targetContactId = targetContactId
        )
    )
}

/**
 * Each ignore function drops its arguments and returns Unit.
 */
private fun ignoreTextAndFlag(unusedText: String, unusedFlag: Boolean) = Unit

private fun ignoreOptionalId(value: Long?) = Unit

private fun ignoreListViewType(listViewType: ListViewType) = Unit

private fun ignoreOrderColumn(orderColumn: ContactOrderColumn) = Unit

private fun ignoreContact(contact: ContactItemResponse) = Unit

private fun ignoreOptionalId2(value: Long?) = Unit

private fun ignoreOptionalId3(value: Long?) = Unit

private fun ignoreContact2(contact: ContactItemResponse) = Unit

private fun ignoreContact3(contact: ContactItemResponse) = Unit

private fun ignoreContact4(contact: ContactItemResponse) = Unit

private fun ignoreContact5(contact: ContactItemResponse) = Unit

private fun ignoreContactIds(contactIds: Collection<*>) = Unit

private fun ignoreContactIds2(contactIds: Collection<*>) = Unit

private fun ignoreFlag(flag: Boolean) = Unit

// Toggles group search: opening focuses the field and shows the keyboard,
// closing clears the query, reveals the selected group and hides the keyboard.
private fun toggleGroupSearch(
    searchTextField: FieldStates,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    isGroupSearchActiveDelegate: MutableState<Boolean>,
    shouldRevealSelectedGroupDelegate: MutableState<Boolean>
) {
    // The new state is taken from the current one before it is written, so each call flips it
    // once.
    val shouldActivateGroupSearch = !isGroupSearchActive(isGroupSearchActiveDelegate)
    setGroupSearchActive(isGroupSearchActiveDelegate, shouldActivateGroupSearch)
    if (shouldActivateGroupSearch) {
        searchTextField.focusRequester.requestFocus()
        keyboardController?.show()
    } else {
        // copy keeps the rest of the field value and only empties the text.
        searchTextField.textField.value = searchTextField.textField.value.copy(text = "")
        setShouldRevealSelectedGroup(shouldRevealSelectedGroupDelegate, true)
        focusManager.clearFocus(true)
        keyboardController?.hide()
    }
}

private fun filteredGroups(
    groupList: LazyPagingItems<GroupItemResponse>,
    searchQuery: String,
    isGroupSearchActiveDelegate: MutableState<Boolean>
): List<GroupItemResponse> {
    // Only items already loaded by paging are searched; unloaded pages never match.
    val groups = groupList.itemSnapshotList.items
    // Filtering applies only while search is active and the query has non-whitespace text;
    // matching ignores case.
    return if (isGroupSearchActive(isGroupSearchActiveDelegate) && searchQuery.isNotBlank()) {
        groups.filter { it.name.contains(searchQuery, ignoreCase = true) }
    } else {
        groups
    }
}

private fun isContactInList(
    contactList: LazyPagingItems<ContactItemResponse>,
    item: Long
): Boolean {
    // Only loaded items are checked; null placeholders never match an id.
    return contactList.itemSnapshotList.map { it?.id }.contains(item)
}

private fun isEditItem(item: PopUpMenuItem): Boolean {
    return item.id == PopUpItem.EDIT
}

private fun isSelectNoneEditOrDeleteItem(item: PopUpMenuItem): Boolean {
    // True for SELECT_NONE, EDIT and DELETE only.
    return item.id in arrayOf(PopUpItem.SELECT_NONE, PopUpItem.EDIT, PopUpItem.DELETE)
}
