package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Stateless contact list screen. The caller owns the data, permissions and callbacks. Only scroll
 * positions, search text, the sort popup flag and the group-search mode live here.
 */
@Composable
fun ContactContent(
    contactList: LazyPagingItems<ContactItemResponse>,
    groupList: LazyPagingItems<GroupItemResponse>,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: ContactOrderColumn = ContactOrderColumn.ID_DESC,
    groupId: Long? = null,
    canSaveContact: Boolean = true,
    canEditContact: Boolean = true,
    canMergeContactTransactions: Boolean = true,
    canDeleteContact: Boolean = true,
    canPrintContact: Boolean = true,
    canExportExcelContact: Boolean = true,
    includeHidden: Boolean = false,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    onSearchText: (String, Boolean) -> Unit = { _, _ -> },
    onGroupItemClick: (Long) -> Unit = { },
    onViewChangeClick: (ListViewType) -> Unit = { },
    onSortItemClick: (ContactOrderColumn) -> Unit = { },
    onBackClick: () -> Unit = { },
    onItemClick: (ContactItemResponse) -> Unit = { },
    onAddButtonClick: () -> Unit = { },
    onEditClick: (Long) -> Unit = { },
    onDeleteClick: (Long) -> Unit = { },
    onExportExcelClick: () -> Unit = { },
    onFutureUpdateClick: () -> Unit = { },
    onPinClick: (ContactItemResponse) -> Unit = { },
    onUnpinClick: (ContactItemResponse) -> Unit = { },
    onShowClick: (ContactItemResponse) -> Unit = { },
    onHideClick: (ContactItemResponse) -> Unit = { },
    onShowSelectedClick: (Collection<Long>) -> Unit = { },
    onHideSelectedClick: (Collection<Long>) -> Unit = { },
    onIncludeHiddenChange: (Boolean) -> Unit = { },
    onMergeTransactionsClick: () -> Unit = { },
    bottomSheetContent: @Composable () -> Unit = { },
    platform: Platform = Platform.UNKNOW,
) {

    val popupSortShow = remember { mutableStateOf(false) }
    // The list and table views keep separate scroll states, so switching views does not reset
    // either position. Both are handed to the floating action button.
    val contactLazyListState = rememberLazyListState()
    val contactLazyTableState = rememberLazyListState()
    val groupLazyListState = rememberLazyListState()
    val contentScrollScope = rememberCoroutineScope()
    val searchTextField = rememberTextField()
    // Saveable, so the search mode survives recreation. The reveal flag uses plain remember
    // because it is a one-shot request.
    var isGroupSearchActive by rememberSaveable { mutableStateOf(false) }
    var shouldRevealSelectedGroup by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val mySnackBar = LocalSnackBarHostState.current
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    val searchQuery = searchTextField.textField.value.text
    // Clearing the text on every toggle keeps a query from one mode from leaking into the other.
    // Leaving group search swaps the filtered groups back to the full list, so the reveal flag
    // asks for the selected group to be scrolled into view again.
    val toggleGroupSearch = {
        isGroupSearchActive = !isGroupSearchActive
        searchTextField.textField.value = TextFieldValue()
        if (!isGroupSearchActive) {
            shouldRevealSelectedGroup = true
        }
        keyboardController?.hide()
        focusManager.clearFocus()
    }
    val searchPlaceholder = if (isGroupSearchActive) {
        stringResource(TextKey.search_group)
    } else {
        stringResource(TextKey.search)
    }
    // Filters only the group pages already loaded, case-insensitively. An empty query, or being
    // outside group-search mode, returns every loaded group. derivedStateOf reads
    // itemSnapshotList, so the result also updates as more groups page in.
    val visibleGroups by remember(isGroupSearchActive, searchQuery) {
        derivedStateOf {
            val groups = groupList.itemSnapshotList.items
            if (isGroupSearchActive && searchQuery.isNotEmpty()) {
                groups.filter { group -> group.name.contains(searchQuery, ignoreCase = true) }
            } else {
                groups
            }
        }
    }

    // Also fires on first composition with an empty query. It fires again whenever the text or the
    // mode changes, so the caller always knows which list the query targets.
    LaunchedEffect(searchQuery, isGroupSearchActive) {
        onSearchText(searchQuery, isGroupSearchActive)
    }

    // The flag is cleared after a single attempt. If the selected group is not among the loaded
    // groups, nothing scrolls and no retry happens when more groups load.
    LaunchedEffect(
        shouldRevealSelectedGroup,
        isGroupSearchActive,
        groupId,
        visibleGroups.size
    ) {
        if (shouldRevealSelectedGroup && !isGroupSearchActive) {
            // Group rows start at index 1; index 0 is used when no group is selected
            val selectedIndex = if (groupId != null) {
                // Example: if the selected group is visibleGroups[2], the row index is 3. If it is
                // not found, the result is null and no scroll happens.
                visibleGroups.indexOfFirst { it.id == groupId }.takeIf { it >= 0 }?.let { it + 1 }
            } else {
                0
            }
            if (selectedIndex != null) {
                groupLazyListState.ensureItemVisible(selectedIndex)
            }
            shouldRevealSelectedGroup = false
        }
    }

    // The Scaffold is width-capped and centered. On wide screens the surface colour fills the
    // margins around the background-coloured content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            containerColor = MaterialTheme.colorScheme.background,
            topBar = {
                ContactContentTopBar(
                    onBackClick, selectedIds, contactList, includeHidden, onIncludeHiddenChange,
                    canPrintContact, showPrintBottomSheet, mySnackBar, emptyListExportWarning,
                    canExportExcelContact, onExportExcelClick, onFutureUpdateClick,
                    canMergeContactTransactions, onMergeTransactionsClick, canSaveContact, onPinClick,
                    onUnpinClick, canEditContact, onEditClick, onHideSelectedClick, onShowSelectedClick,
                    canDeleteContact, onDeleteClick, moreButtonLoading
                )
            },
            bottomBar = bottomSheetContent,
            floatingActionButton = {
                ContactContentFloatingActionButton(
                    listViewType, contactLazyListState, contactLazyTableState, contactList,
                    canSaveContact, onAddButtonClick
                )
            }
        ) { innerPadding ->
            ContactContentBody(
                groupList, groupLazyListState, groupId, searchQuery, toggleGroupSearch, onGroupItemClick,
                contentScrollScope, contactLazyListState, contactLazyTableState, selectedIds, contactList,
                listViewType, platform, isGroupSearchActive, searchTextField, searchPlaceholder,
                showFilterBottomSheet, popupSortShow, orderColumn, onSortItemClick, onViewChangeClick,
                onItemClick, onEditClick, onDeleteClick, onPinClick, onUnpinClick, onShowClick, onHideClick,
                canEditContact, canDeleteContact, canSaveContact, innerPadding
            )
        }
    }
}
