/*
 * Shows a paged, searchable tree of groups where the user picks one, with an edit/delete menu on
 * each node and a delete confirmation dialog. Nothing is loaded until the screen is first
 * expanded. After that, the search text and group type are written into the view model's filter
 * map, and the paged items from the view model feed TreeView. A delete request stores the node id
 * and opens DeleteGroupDialog, which calls deleteGroup and reacts to the view model's delete
 * state, refreshing the list on success.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.groups

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GroupIdRequest
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.DropdownGroupType
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.TreeView
import com.garvatia.aino.kmp.ui.component.rememberTreeExpansionState
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.columns.GroupFilter
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import com.garvatia.aino.platform.platform
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Selection screen whose filters, refresh and rendering are all gated on a first expansion; node
 * clicks go to onGroupSelected, edits go to onGroupEdit or to a dialog route, and deletions end in
 * onGroupDeleted.
 */
@Composable
fun GroupChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onGroupSelected: (GroupItemResponse) -> Unit,
    onGroupDeleted: (Long) -> Unit = {},
    onGroupEdit: ((GroupItemResponse) -> Unit)? = null,
    canEditGroup: Boolean = true,
    canDeleteGroup: Boolean = true,
    /** Key used when resolving [viewModel]. */
    viewModelKey: String? = null,
    viewModel: GroupViewModel = koinViewModel(key = viewModelKey),
    groupType: DropdownGroupType = DropdownGroupType.PRODUCT,
    defaultExpandLevel: Int = 0,
    excludedGroupId: Long? = null,
    rootOnly: Boolean = false,
) {
    // Starts false and becomes true on the first expansion; nothing here resets it, so collapsing
    // later keeps the list composed and loaded.
    val isPaginationInitialized = remember { mutableStateOf(false) }

    // Pushes rootOnly into the view model on first composition and on every later change.
    LaunchedEffect(rootOnly) {
        viewModel.setRootOnly(rootOnly)
    }

    // Only the true case is handled, so this acts as a one-way latch rather than mirroring
    // expanded.
    LaunchedEffect(expanded) {
        if (expanded) {
            isPaginationInitialized.value = true
        }
    }

    // Sync search text and group type into the view model filters.
    val filters = viewModel.filterConfigs
    // Maps the dropdown enum to GroupType by constant name; if GroupType has no constant with that
    // name, the result is null and the type filter value is set to null.
    val selectedGroupType = runCatching { GroupType.valueOf(groupType.name) }.getOrNull()
    // Keyed on the init flag too, so the current search text is applied the moment the screen
    // first opens, not only when the text later changes.
    LaunchedEffect(searchText, isPaginationInitialized.value) {
        if (isPaginationInitialized.value) applyGroupNameFilter(filters, searchText)
    }
    LaunchedEffect(groupType, isPaginationInitialized.value) {
        if (isPaginationInitialized.value) applyGroupTypeFilter(filters, selectedGroupType)
    }

    // Early return, so paging items are not collected and no load starts until the first
    // expansion.
    if (!isPaginationInitialized.value) return

    val groupList = viewModel.groupDataPaging.collectAsLazyPagingItems()
    val mainNavController = LocalMainNavController.current
    // Id of the node whose delete was last requested; null until a delete is clicked.
    val selectedId = remember { mutableStateOf<Long?>(null) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Refresh the list whenever refreshTrigger is raised above zero
    LaunchedEffect(refreshTrigger, isPaginationInitialized.value) {
        // A trigger of 0 means no refresh; each new positive value, for example going from 1 to 2,
        // causes one refresh, and a positive value present at first expansion also refreshes once.
        if (isPaginationInitialized.value && refreshTrigger > 0) groupList.refresh()
    }

    val groupLazyListState = rememberLazyListState()
    // Expansion state depends on the list, the search text and defaultExpandLevel, so it is
    // recomputed when any of them changes.
    val treeState = rememberTreeExpansionState(groupList, searchText, defaultExpandLevel)

    // Reloads the paged list every time OnResume fires.
    OnResume { if (isPaginationInitialized.value) groupList.refresh() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        TreeView(
            list = groupList,
            lazyTreeState = groupLazyListState,
            key = { it.id },
            expandedItems = treeState.expandedItems,
            searchExpandedItems = treeState.searchExpandedItems,
            emptyTitle = stringResource(TextKey.no_group_found),
            platform = platform,
            nodeContent = { item ->
                GroupTreeNodeContent(
                    item = item,
                    onDeleteClick = { id ->
                        selectedId.value = id
                        showDeleteDialog.value = true
                    },
                    onEditClick = { group ->
                        if (onGroupEdit != null) {
                            // A caller-supplied edit handler takes precedence; without one, the
                            // screen navigates to the group operation dialog with the group id and
                            // the group type name.
                            onGroupEdit(group)
                        } else {
                            mainNavController.navigate(
                                Routes.DialogOperationGroupScreen(
                                    groupId = group.id,
                                    groupType = groupType.name
                                )
                            )
                        }
                    },
                    canEditGroup = canEditGroup,
                    canDeleteGroup = canDeleteGroup,
                )
            },
            onNodeClick = { item, _ ->
                if (excludedGroupId == null || item.id != excludedGroupId) {
                    // Clicks on the node whose id equals excludedGroupId are ignored; when
                    // excludedGroupId is null, every node is selectable.
                    onGroupSelected(item)
                }
            },
            onRetry = { groupList.retry() },
            onRefresh = { groupList.refresh() }
        )

        // A new GroupIdRequest is built on each recomposition from selectedId, and the dialog
        // shares showDeleteDialog, so opening and closing it is visible to both composables.
        DeleteGroupDialog(
            showDeleteDialog,
            GroupIdRequest(selectedId.value),
            onDeleteSuccess = { groupId -> onGroupDeleted(groupId) },
            onDone = { groupList.refresh() }
        )
    }
}

/**
 * Confirmation dialog that starts deleteGroup and turns the view model's deleteGroupData state
 * into loading, closing, refresh, callback and snackbar effects; it resolves GroupViewModel
 * through koinViewModel without a key.
 */
@Composable
private fun DeleteGroupDialog(
    showDialog: MutableState<Boolean>,
    groupIdRequest: GroupIdRequest,
    viewModel: GroupViewModel = koinViewModel<GroupViewModel>(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDeleteSuccess: (Long) -> Unit = {},
    onDone: () -> Unit = {},
) {
    val isLoading = remember { mutableStateOf(false) }
    // Delegated read, so this composable recomposes whenever the delete state object changes.
    val deleteState by viewModel.deleteGroupData
    val deletedSuccessful = stringResource(TextKey.group_deleted)

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current
    val result = deleteState
    // Uses the server error carried by an ErrorThrowable; any other error falls back to an UnKnown
    // status response, and non-error states give null.
    val errorResponse = if (result is State.Error) {
        (result.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Empty when there is no error response.
    val messageText = errorResponse?.let { it.errorMessage() } ?: ""

    // Shared by the effect below for each state kind; Empty is a no-op and Loading only turns the
    // button spinner on.
    fun handleResult(state: State<String>) {
        when (state) {
            is State.Empty -> Unit

            is State.Loading -> {
                isLoading.value = true
            }

            is State.Success -> {
                // Order on success: stop loading, close the dialog, refresh via onDone, report the
                // id if one is set, then show the short success snackbar.
                isLoading.value = false
                showDialog.value = false
                onDone()
                groupIdRequest.groupId?.let { onDeleteSuccess(it) }
                mySnackBar.showSuccessSnackbar(deletedSuccessful, duration = StackedSnackbarDuration.Short)
            }

            is State.Error -> {
                // On error the dialog only closes; the message itself is shown earlier by
                // handleErrorResponse.
                isLoading.value = false
                showDialog.value = false
            }
        }
    }

    // Runs again whenever a new state object or message arrives; Empty and Loading are handled
    // every time.
    DisposableEffect(result, messageText) {
        when (result) {
            is State.Empty, is State.Loading -> handleResult(result)

            is State.Success -> {
                // The done flag is set on the state object itself, so a Success that has already
                // been consumed is not handled again when the effect re-runs, and the snackbar and
                // callbacks fire once.
                if (!result.done) {
                    handleResult(result)
                    result.done = true
                }
            }

            is State.Error -> {
                if (!result.done) {
                    // Hands the error to the shared handler with the root nav controller and
                    // snackbar host before the dialog is closed; skipped if the error was already
                    // consumed.
                    errorResponse?.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        snackBarHostState,
                        messageText
                    )
                    handleResult(result)
                    result.done = true
                }
            }
        }
        // Nothing to release.
        onDispose { }
    }

    val deleteGroupTitle = stringResource(TextKey.delete_group)
    val deleteGroupMsg = stringResource(TextKey.confirm_delete_group)
    val deleteText = stringResource(TextKey.delete)
    val cancelText = stringResource(TextKey.cancel)

    // Confirm calls deleteGroup only when an id has been selected, so with a null id the button
    // does nothing; dismiss just hides the dialog.
    ConfirmDialog(
        visible = showDialog,
        title = deleteGroupTitle,
        description = deleteGroupMsg,
        confirmText = deleteText,
        dismissText = cancelText,
        type = DialogType.RED,
        isButtonLoading = isLoading.value,
        onConfirm = {
            if (groupIdRequest.groupId != null) viewModel.deleteGroup(groupIdRequest)
        },
        onDismiss = { showDialog.value = false })
}

/**
 * One tree row: the group name fills the width, and an overflow button opens a per-row edit/delete
 * menu.
 */
@Composable
private fun GroupTreeNodeContent(
    item: GroupItemResponse,
    onDeleteClick: (Long) -> Unit = {},
    onEditClick: (GroupItemResponse) -> Unit = {},
    canEditGroup: Boolean = true,
    canDeleteGroup: Boolean = true,
) {
    // Open flag for this row's menu only; each row remembers its own.
    val showMenu = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
            .heightIn(min = 25.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Root nodes (level 0) use titleSmall and deeper nodes use bodyLarge.
        Text(
            text = item.name,
            style = if (item.level == 0) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f)
        )
        Box {
            SquareIconButton(
                size = 25.dp,
                icon = PhosphorIcons.Regular.DotsThreeOutline,
                iconSize = 18.dp,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            ) { showMenu.value = true }

            // Both entries are always added and the permission flags only disable them; each
            // action closes the menu before calling its callback.
            val popupMenuItemList = ArrayList<PopUpMenuItem>().apply {
                add(
                    PopUpMenuItem(
                        order = 1,
                        id = PopUpItem.EDIT,
                        label = stringResource(TextKey.edit),
                        icon = PhosphorIcons.Regular.PencilSimple,
                        color = MaterialTheme.colorScheme.onSurface,
                        iconColor = MaterialTheme.colorScheme.onSurface,
                        enabled = canEditGroup,
                        action = {
                            showMenu.value = false
                            onEditClick(item)
                        }
                    )
                )
                add(
                    PopUpMenuItem(
                        order = 2,
                        id = PopUpItem.DELETE,
                        label = stringResource(TextKey.delete),
                        icon = PhosphorIcons.Regular.Trash,
                        color = MaterialTheme.colorScheme.error,
                        iconColor = MaterialTheme.colorScheme.error,
                        enabled = canDeleteGroup,
                        action = {
                            showMenu.value = false
                            onDeleteClick(item.id)
                        }
                    )
                )
            }

            // Dismissing from outside also clears the open flag, so the next button press reopens
            // the menu.
            MyPopupMenu(
                menuItems = popupMenuItemList,
                expanded = showMenu.value,
                onDismiss = { showMenu.value = false }
            )
        }
    }
}

/**
 * Sets the name filter to CONTAINS; a blank or whitespace-only query stores null instead of the
 * text, and a map without a Name entry is left unchanged.
 */
private fun applyGroupNameFilter(
    filters: Map<GroupFilter, FilterMutableItem>,
    query: String
) {
    filters[GroupFilter.Name]?.apply {
        filterType.value = FilterType.CONTAINS
        value.value = query.ifBlank { null }
    }
}

/**
 * Sets the type filter to EQUALS on the enum name; a null type stores null, and a map without a
 * GroupType entry is left unchanged.
 */
private fun applyGroupTypeFilter(
    filters: Map<GroupFilter, FilterMutableItem>,
    type: GroupType?
) {
    filters[GroupFilter.GroupType]?.apply {
        filterType.value = FilterType.EQUALS
        value.value = type?.name
    }
}
