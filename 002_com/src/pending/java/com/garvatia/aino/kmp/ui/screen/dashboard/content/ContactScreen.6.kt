package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.kmp.ui.component.GroupTreeFilterRow
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.ContactFilter
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.platform.getPlatform
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ContactChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onContactSelected: (ContactItemResponse) -> Unit,
    onGroupSearchActiveChange: (Boolean) -> Unit = {},
    viewModelKey: String? = null,
    viewModel: ContactViewModel = koinViewModel(key = viewModelKey),
    contactType: DropdownContactType = DropdownContactType.ALL
) {
    // Latches to true on the first expansion. Nothing shown resets it, so collection continues
    // after the dropdown closes.
    val shouldCollectState = remember { mutableStateOf(false) }

    LaunchedEffect(expanded) {
        if (expanded) {
            shouldCollectState.value = true
        }
    }

    val groupSearchActiveState = rememberSaveable { mutableStateOf(false) }
    var groupSearchActive by groupSearchActiveState

    val filter = viewModel.filterConfigs

    val selectedGroupId = filter[ContactFilter.GroupId]?.value?.value?.toLongOrNull()

    // Also fires once on entry, so the parent receives the initial false.
    LaunchedEffect(groupSearchActive) { onGroupSearchActiveChange(groupSearchActive) }

    // Shareholder pickers filter by the SHAREHOLDERS contact type; ALL applies no type filter.
    val filterGroupId = when (contactType) {
        DropdownContactType.SHAREHOLDER -> "SHAREHOLDERS"
        DropdownContactType.ALL -> null
    }

    // runCatching maps a name that is not a ContactType to null (no type filter) instead of
    // throwing.
    val selectedType = filterGroupId
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { ContactType.valueOf(it) }.getOrNull() }

    LaunchedEffect(searchText, groupSearchActive, shouldCollectState.value) {
        if (shouldCollectState.value) {
            applyContactSearch(filter, searchText, groupSearchActive)
        }
    }

    // Closing the dropdown while group search is on turns group search off and re-runs the search
    // in normal mode, so the next opening starts there.
    LaunchedEffect(expanded, searchText, groupSearchActive, shouldCollectState.value) {
        if (shouldCollectState.value && !expanded && groupSearchActive) {
            groupSearchActive = false
            applyContactSearch(filter, searchText, isGroupSearchActive = false)
        }
    }

    LaunchedEffect(contactType, selectedType, shouldCollectState.value) {
        if (shouldCollectState.value) {
            val isShareholderPicker = contactType == DropdownContactType.SHAREHOLDER
            // Hidden contacts are included only for the shareholder picker. This is set before the
            // type filter is applied.
            viewModel.includeHiddenContacts.value = isShareholderPicker
            applyShareholderFilter(filter, selectedType)
        }
    }

    // Everything below, including paging collection, is skipped until the dropdown has been
    // expanded at least once, so no contact or group pages load for a picker that is never opened.
    if (!shouldCollectState.value) return

    val contactList = viewModel.contactDataPaging.collectAsLazyPagingItems()
    val groupList = viewModel.groupDataPaging.collectAsLazyPagingItems()

    // The default trigger of 0 never refreshes. Each later change to a positive value refreshes
    // both lists.
    LaunchedEffect(refreshTrigger, shouldCollectState.value) {
        if (shouldCollectState.value && refreshTrigger > 0) {
            contactList.refresh()
            groupList.refresh()
        }
    }
    val contactLazyListState = rememberLazyListState()
    val groupLazyListState = rememberLazyListState()
    val contentScrollScope = rememberCoroutineScope()
    val platform = getPlatform()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // The group tree is offered only to ALL pickers, and only once at least one group has
        // loaded.
        if (groupList.itemCount > 0 && contactType == DropdownContactType.ALL) {
            // Selecting a group writes its id into the filter (null clears it) and scrolls the
            // contact list back to the top.
            GroupTreeFilterRow(
                groupList = groupList,
                lazyListState = groupLazyListState,
                selectedGroupId = selectedGroupId,
                groupSearchActive = groupSearchActive,
                searchText = searchText,
                onToggleGroupSearch = { groupSearchActive = !groupSearchActive },
                onGroupSelected = { id ->
                    filter[ContactFilter.GroupId]?.value?.value = id?.toString()
                    contentScrollScope.launch { contactLazyListState.scrollToItem(0) }
                }
            )
        }

        Table(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            padding = 12.dp,
            lazyListState = contactLazyListState,
            records = contactList,
            onClick = {},
            viewType = ListViewType.LIST,
            onRefresh = {
                contactList.refresh()
                groupList.refresh()
            },
            onRetry = {
                contactList.retry()
                groupList.retry()
            },
            itemContent = { contact ->
                ContactItem(contact = contact, onClick = { onContactSelected(contact) })
            },
            emptyMessage = stringResource(TextKey.no_contact_found),
            recordName = stringResource(TextKey.contact),
            platform = platform
        )
    }
}
