package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.ContactFilter
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        val snackBarHostState = remember {
            StackedSnakbarHostState()
        }
        ContactScreen(
            viewModel = koinViewModel<ContactViewModel>(),
            contactGroups = koinViewModel<ContactGroupViewModel>(),
            preferencesHelper = koinInject<PreferencesHelper>(),
            preferencesFKeys = PreferencesFKeys.InitialPreviewSettings,
            pinnedContacts = listOf(),
            mainNavController = rememberNavController(),
            businessNavController = rememberNavController(),
            mySnackBar = snackBarHostState,
            canOpenContactAccountCard = true,
            onContactScreenTitleClick = { },
            selectedIds = remember { mutableStateListOf() },
            isEditing = remember { mutableStateOf(false) },
        )
    }
}

@Composable
private fun ContactScreen(
    viewModel: ContactViewModel,
    contactGroups: ContactGroupViewModel,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    pinnedContacts: List<ContactItemResponse>,
    mainNavController: NavHostController,
    businessNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    canOpenContactAccountCard: Boolean,
    onContactScreenTitleClick: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    isEditing: MutableState<Boolean>
) {
    // Tied to this composition, so preference writes still running are cancelled when the screen
    // leaves.
    val coroutineScope = rememberCoroutineScope()
    val filter = viewModel.filterModel
    val printData by viewModel.printData
    val contactList: LazyPagingItems<ContactItemResponse> =
        viewModel.contactsUpdated.collectAsLazyPagingItems()
    val mergeTransactionsState by viewModel.mergeTransactionsState
    val selectedId = remember { mutableStateOf<Long?>(null) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Read here because these callbacks run outside composition, where LocalStrings.current cannot
    // be read.
    val noAccessToThisSectionString = LocalStrings.current.noAccessToThisSection
    val maxPinLimitReachedString = LocalStrings.current.maxPinLimit

    ContactContent(
        filter = filter,
        contactList = contactList,
        pinnedContacts = pinnedContacts,
        preferencesFKeys = preferencesFKeys,
        mergeTransactionsState = mergeTransactionsState,
        contactGroups = contactGroups.basicGroups.collectAsLazyPagingItems(),
        snakbar = mySnackBar,
        printDataState = printData,
        contactScreenTitleClick = onContactScreenTitleClick,
        selectedIds = selectedIds,
        isEditing = isEditing,
        onSearch = { text, isGroupSearchActive ->
            applyContactSearch(filter, text, isGroupSearchActive)
        },
        onGroupSelected = { id ->
            filter[ContactFilter.GroupId]?.value?.value = id?.toString()
        },
        onViewTypeSelected = { viewType ->
            coroutineScope.launch {
                // The enum name is stored and read back through preferencesFKeys.listViewType.
                preferencesHelper.setListViewType(
                    preferencesFKeys, viewType.name
                )
            }
        },
        onSortSelected = { sort ->
            coroutineScope.launch {
                // Stored by enum name, like the view type above.
                preferencesHelper.setContactOrderBy(
                    preferencesFKeys, sort.name
                )
            }
        },
        onContactClick = { item ->
            if (canOpenContactAccountCard) {
                businessNavController.navigate(Routes.ContactView(item.id))
            } else {
                mySnackBar.showWarningSnackbar(
                    noAccessToThisSectionString,
                    duration = StackedSnackbarDuration.Short
                )
            }
        },
        onEdit = { id ->
            // Without an explicit id, edit the only selected contact
            val editId = id ?: selectedIds.singleOrNull()
            editId?.let {
                // Navigates only when an id is passed or exactly one contact is selected; with
                // none or several selected, singleOrNull gives null and nothing happens.
                mainNavController.navigate(Routes.OperationContact(it))
            }
        },
        onDelete = { id ->
            selectedId.value = id
            showDeleteDialog.value = true
        },
        onPin = { contact ->
            // At most five contacts can be pinned
            val pinnedCount = contactList.itemSnapshotList.items.count { it.isPinned }
            if (!contact.isPinned && pinnedCount >= 5) {
                mySnackBar.showWarningSnackbar(
                    maxPinLimitReachedString,
                    duration = StackedSnackbarDuration.Short
                )
            } else {
                viewModel.pinContact(contact.id)
            }
        },
        onUnpin = { contact ->
            viewModel.unpinContact(contact.id)
        },
        onShow = { contact ->
            viewModel.showContact(contact.id)
        },
    )
}

@Composable
private fun ContactContent(
    filter: Map<ContactFilter, FilterMutableItem>,
    contactList: LazyPagingItems<ContactItemResponse>,
    pinnedContacts: List<ContactItemResponse>,
    preferencesFKeys: PreferencesFKeys,
    mergeTransactionsState: State<String>,
    contactGroups: LazyPagingItems<GroupItemResponse>,
    snakbar: StackedSnakbarHostState,
    printDataState: State<FileResult>,
    contactScreenTitleClick: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    isEditing: MutableState<Boolean>,
    onSearch: (String, Boolean) -> Unit,
    onGroupSelected: (Long?) -> Unit,
    onViewTypeSelected: (ListViewType) -> Unit,
    onSortSelected: (ContactOrderColumn) -> Unit,
    onContactClick: (ContactItemResponse) -> Unit,
    onEdit: (Long?) -> Unit,
    onDelete: (Long?) -> Unit,
    onPin: (ContactItemResponse) -> Unit,
    onUnpin: (ContactItemResponse) -> Unit,
    onShow: (ContactItemResponse) -> Unit,
) {
    val contentScrollScope = rememberCoroutineScope()

    var isGroupSearchActive by remember { mutableStateOf(false) }
    var shouldRevealSelectedGroup by remember { mutableStateOf(false) }
    // The filter holds the group id as text; a missing, empty or non-numeric value yields null and
    // counts as no group selected.
    val selectedGroupId = filter[ContactFilter.GroupId]?.value?.value?.toLongOrNull()
    // Rebuilt when the paging items or the selected group change. Paging can deliver the same
    // group twice, so duplicates are dropped by id, keeping the first occurrence.
    val visibleGroups by remember(contactGroups, selectedGroupId) {
        derivedStateOf {
            val groups = contactGroups.itemSnapshotList.items.distinctBy { it.id }
            if (selectedGroupId == null) {
                groups
            } else {
                // The list goes through currentToTop only when a group is selected.
                groups.currentToTop(selectedGroupId)
            }
        }
    }
    // Each change of group arms the reveal again; clearing the group (null) turns it off.
    LaunchedEffect(selectedGroupId) {
        shouldRevealSelectedGroup = selectedGroupId != null
    }
    // Keyed on load state, item count and the list so the check above runs again each time more
    // groups arrive.
    LaunchedEffect(
        contactGroups.loadState.refresh,
        contactGroups.itemCount,
        visibleGroups,
        selectedGroupId,
        shouldRevealSelectedGroup,
    ) {
        if (!shouldRevealSelectedGroup || selectedGroupId == null) return@LaunchedEffect
        // Keep the reveal pending until the selected group shows up in the loaded pages, or the
        // refresh finishes with no groups at all; only then clear the flag, so a selection made
        // before its page loads is not dropped.
        if (!contactGroups.loadState.refresh.isLoadedAndNoItems && visibleGroups.none { it.id == selectedGroupId }) return@LaunchedEffect
        shouldRevealSelectedGroup = false
    }

    MergeTransactionStateHandler(
        state = mergeTransactionsState, mySnackBar = snakbar
    )

    ContactPrintStateHandler(
        preferencesFKeys = preferencesFKeys, resultData = printDataState
    )

    val contactLazyListState = rememberLazyListState()
    val contactLazyTableState = rememberLazyListState()

    // Both the list and the table state are reset because either may be the one on screen after a
    // search or group change.
    fun scrollContactListToTop() {
        contentScrollScope.launch {
            contactLazyListState.scrollToItem(0)
            contactLazyTableState.scrollToItem(0)
        }
    }

    // Only the list state is checked, so in table view this follows the list's position, not the
    // table's.
    val isAtTop = remember {
        derivedStateOf {
            contactLazyListState.firstVisibleItemIndex == 0 && contactLazyListState.firstVisibleItemScrollOffset == 0
        }
    }

    // Only the List view type gets the extra inset for the snackbar host; other view types use no
    // padding.
    @Composable
    fun calc(): Modifier {
        return when (preferencesFKeys.listViewType) {
            ListViewType.List.name -> Modifier
                .padding(horizontal = 16.dp)
                .padding(top = 8.dp)

            else -> Modifier
        }
    }
    Scaffold(
        topBar = {
            BusinessesTopAppBarSR(
                screenTitle = LocalStrings.current.businessContacts,
                onTitleClick = contactScreenTitleClick,
                navigationType = NavigationType.HOME,
                isListAtTop = isAtTop.value,
                smallToppBar = {
                    TopBarSearch(
                        filter = filter,
                        groups = if (isGroupSearchActive) visibleGroups else emptyList(),
                        selectedGroupId = selectedGroupId,
                        onGroupSelected = { id ->
                            onGroupSelected(id)
                            scrollContactListToTop()
                        },
                        search = { query, isGroupSearchActive ->
                            onSearch(query, isGroupSearchActive)
                            scrollContactListToTop()
                        },
                        onFilter = { isGroupSearchActive = it },
                        modifier = Modifier
                            .fillMaxSize(),
                    )
                },
                actions = {
                    ContactSearchFilterMenu(
                        filters = filter,
                        viewType = preferencesFKeys.listViewType.toListViewType(),
                        selectedOrder = preferencesFKeys.contactOrderBy,
                        onViewTypeSelected = onViewTypeSelected,
                        onSortSelected = onSortSelected,
                    )
                }
            )
        }, snackbarHost = {
            StackedSnackbarHost(
                hostState = snakbar, modifier = calc()
            )
        }) { padding ->
        val layoutDirection = LocalLayoutDirection.current
        // Bottom padding is left out, so the content reaches the bottom edge.
        Box(
            modifier = Modifier
                .padding(
                    start = padding.calculateStartPadding(layoutDirection),
                    top = padding.calculateTopPadding(),
                    end = padding.calculateEndPadding(layoutDirection)
                )
                .fillMaxSize()
        ) {
            ContactContentFull(
                pinned = pinnedContacts,
                isEditing = isEditing,
                onSelectedList = { id: Long? ->
                    if (id == null) {
                        selectedIds.clear()
                        isEditing.value = false
                    } else if (selectedIds.contains(id)) {
                        selectedIds.remove(id)
                        // Removing the last selected id also ends editing, so isEditing is never
                        // true with an empty selection.
                        if (selectedIds.isEmpty()) isEditing.value = false
                    } else {
                        selectedIds.add(id)
                        // Selecting any contact turns editing on.
                        isEditing.value = true
                    }
                },
                contactList = contactList,
                filter = filter,
                listViewType = preferencesFKeys.listViewType.toListViewType(),
                listState = contactLazyListState,
                tableState = contactLazyTableState,
                onContactClick = onContactClick,
                onEdit = onEdit,
                onDelete = onDelete,
                onPin = onPin,
                onUnpin = onUnpin,
                onShow = onShow,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
