package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.GroupTreeFilterRow
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.ContactColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactSort
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the contact screen: group filter row, search bar with filter and sort controls, and the contact table.
@Composable
private fun ContactContentBody(
    groupList: LazyPagingItems<GroupItemResponse>,
    groupLazyListState: LazyListState,
    groupId: Long?,
    searchQuery: String,
    toggleGroupSearch: () -> Unit,
    onGroupItemClick: (Long?) -> Unit,
    contentScrollScope: CoroutineScope,
    contactLazyListState: LazyListState,
    contactLazyTableState: LazyListState,
    selectedIds: SnapshotStateList<Long>,
    contactList: LazyPagingItems<ContactItemResponse>,
    listViewType: ListViewType,
    platform: Platform,
    isGroupSearchActive: MutableState<Boolean>,
    searchTextField: FieldStates,
    searchPlaceholder: String,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: ContactOrderColumn,
    onSortItemClick: (ContactOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    onItemClick: (ContactItemResponse) -> Unit,
    onEditClick: (ContactItemResponse) -> Unit,
    onDeleteClick: (ContactItemResponse) -> Unit,
    onPinClick: (ContactItemResponse) -> Unit,
    onUnpinClick: (ContactItemResponse) -> Unit,
    onShowClick: (ContactItemResponse) -> Unit,
    onHideClick: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    canDeleteContact: Boolean,
    canSaveContact: Boolean,
    paddingValue: PaddingValues,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The group row is left out of the layout while the group list has no loaded items. That
        // covers an empty result and also the time before the first page arrives, so the search
        // row can shift down once groups load.
        if (groupList.itemCount > 0) {
            GroupTreeFilterRow(
                groupList = groupList,
                state = groupLazyListState,
                activeGroupId = groupId,
                isSeeMoreVisible = isGroupSearchActive.value,
                groupSearchText = searchQuery,
                onSeeMoreClick = toggleGroupSearch,
                onGroupIdSelected = { id ->
                    contentScrollScope.launch {
                        // Both the list and the table state are reset because either one may be on
                        // screen depending on listViewType. A newly selected group would otherwise
                        // open at the old scroll offset. scrollToItem suspends, so it runs in the
                        // launched coroutine. onGroupItemClick is called straight away, without
                        // waiting for the scroll to finish.
                        contactLazyListState.scrollToItem(0)
                        contactLazyTableState.scrollToItem(0)
                    }
                    onGroupItemClick(id)
                },
            )
        }

        // Horizontal padding of 15dp matches the list content, and the 10dp bottom gap separates
        // the search row from the table.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, false) gives the field the width left after the buttons without forcing
            // it to fill that width. Typing and the search action both just store the text, so any
            // querying is driven by observers of searchTextField. Input is capped at 100
            // characters.
            CustomTextField(
                modifier = Modifier.weight(1f, false),
                textFieldModifier = Modifier.heightIn(min = 55.dp),
                value = searchTextField.textField.value,
                shape = RoundedCornerShape(16.dp),
                trailingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                focusRequester = searchTextField.focusRequester,
                errorMessage = searchTextField.error.value,
                readOnly = false,
                showClearIcon = false,
                inputVisibility = true,
                placeholder = searchPlaceholder,
                maxLength = 100,
                onValueChange = { searchTextField.textField.value = it },
                onSearch = { searchTextField.textField.value = it },
            )

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Spacer(Modifier.width(8.dp))
                FilterButton {
                    // The filter sheet is shown through shared state owned by the caller, which is
                    // also responsible for setting it back to false.
                    showFilterBottomSheet.value = true
                }
                Spacer(Modifier.width(8.dp))
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    // The button only sets the shared flag. SortDropDown reads the same
                    // popupSortShow state to decide whether it is open and can reset it when
                    // dismissed.
                    ShowButton {
                        popupSortShow.value = true
                    }
                    // The sort callback passes an untyped value. The cast requires it to be a
                    // ContactOrderColumn and throws otherwise, so the sort values offered must map
                    // to that type.
                    SortDropDown(
                        popupSortShow = popupSortShow,
                        sortValues = ContactSort.entries.toMutableList(),
                        listViewTypeValues = mutableListOf(ListViewType.LIST, ListViewType.TABLE),
                        orderColumn = orderColumn,
                        listViewType = listViewType,
                        onSortItemClick = { onSortItemClick(it as ContactOrderColumn) },
                        onViewChangeClick = onViewChangeClick,
                    )
                }
            }
        }

        // Refresh and retry act on both the contact and the group paging sources, so a
        // pull-to-refresh or error retry also reloads the group row. totalCount is the number of
        // selected ids, not the number of loaded contacts.
        Table(
            listState = contactLazyListState,
            tableState = contactLazyTableState,
            orderColumnValues = ContactColumn.entries.toMutableList(),
            itemsIndexed = contactList,
            itemKey = { it.id },
            listViewType = listViewType,
            refreshItems = {
                contactList.refresh()
                groupList.refresh()
            },
            retryItem = {
                contactList.retry()
                groupList.retry()
            },
            placeholderContent = { },
            itemContent = { _, item ->
                ContactListItemContent(
                    isSelected = selectedIds.contains(item.id),
                    data = item,
                    onClick = onItemClick,
                )
            },
            actions = { data ->
                TwoRowActionButtons(
                    isSelected = selectedIds.contains(data.id),
                    onClick = { onItemClick(data) },
                    canEdit = canEditContact,
                    onEdit = { onEditClick(data) },
                    canDelete = canDeleteContact,
                    onDelete = { onDeleteClick(data) },
                    canSave = canSaveContact,
                    onPin = { onPinClick(data) },
                    onUnpin = { onUnpinClick(data) },
                    onShow = { onShowClick(data) },
                    onHide = { onHideClick(data) },
                    isVisible = data.visual,
                    isFavorite = data.favorite
                )
            },
            emptyListTitleText = stringResource(TextKey.no_contact_found),
            emptyListDescriptionText = stringResource(TextKey.tap_plus_to_add_a_contact),
            chipText = stringResource(TextKey.contact),
            totalCount = selectedIds.size,
            platform = platform,
            onSelectItem = { data ->
                if (selectedIds.contains(data.id)) selectedIds.remove(data.id)
                else selectedIds.add(data.id)
            },
            onCheckedChange = { data, checked ->
                selectedIds.remove(data.id)
                if (checked) selectedIds.add(data.id)
            },
        )
    }
}
