/*
 * Shows a business's member list to users allowed to manage members, and routes add, edit and
 * delete actions for them. MembershipScreen reads list, member and sort state from
 * MembershipViewModel and permissions from BusinessValue. It loads the list, or leaves the screen
 * when the permission is missing, and hands everything to MembershipContent. MembershipContent
 * hides privileged members, hosts the filter sheet, app bar and add button, and lets
 * MembershipContentBody choose between loading, error, empty and list views. Row menus call back
 * up, where canBeManagedBy is checked again. A delete stores the chosen id and opens
 * DeleteMembershipDialog, which sends the request and reloads the list on success. List and delete
 * states carry a done flag so that each result is acted on only once.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.MembershipDataResponse
import com.garvatia.aino.data.model.MembershipItemResponse
import com.garvatia.aino.data.model.MembershipOrderColumn
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.MembershipFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.MembershipSort
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.draw.clip
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.data.model.DeleteMembershipRequest
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Phone
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import androidx.compose.foundation.lazy.LazyColumn
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.ErrorConnectionView
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.platform.MyLazyColumnScrollbar

/**
 * Unicode LEFT-TO-RIGHT ISOLATE (U+2066); it opens a run of text that keeps left-to-right order
 * inside right-to-left surroundings.
 */
private const val LEFT_TO_RIGHT_ISOLATE = '\u2066'

/**
 * Unicode POP DIRECTIONAL ISOLATE (U+2069), which closes the run opened by LEFT_TO_RIGHT_ISOLATE.
 */
private const val POP_DIRECTIONAL_ISOLATE = '\u2069'

/**
 * Permission key passed to accessProfile.hasPermission; it decides whether the list is loaded at
 * all and whether the add button appears.
 */
private const val USER_MANAGEMENT_PERMISSION = "settings.users"

/**
 * Entry composable for the member list. It wires view-model state, permission flags and navigation
 * into MembershipContent, and owns the delete-dialog state and the reload-on-resume flag.
 */
@Composable
fun MembershipScreen(
    viewModel: MembershipViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject()
) {
    // Delegated read, so this composable recomposes whenever the view model publishes a new load
    // state.
    val membershipListState by viewModel.membershipListData
    val users by viewModel.memberships
    val accessProfile = businessValue.accessProfile
    // Without this permission the screen loads nothing and navigates up (see the LaunchedEffect
    // below), and refreshUsers becomes a no-op.
    val canManageUsers = accessProfile.hasPermission(USER_MANAGEMENT_PERMISSION)
    // Only owners count as privileged; privileged users see every member and may manage anyone
    // except owners.
    val canManagePrivilegedUsers = accessProfile.isOwner
    // Used by canBeManagedBy and by the visibility filter, so that a non-privileged user cannot
    // see or change their own membership.
    val currentMembershipId = accessProfile.membershipId
    val filters = viewModel.filterConfigs
    // Reading .value during composition makes a sort change recompose the screen with the new
    // column.
    val orderColumn = viewModel.orderColumn.value
    // Shared between onDeleteClick, which sets it, and the delete dialog, which shows itself while
    // it is true and clears it on dismiss or finish.
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Id of the member picked for deletion; the dialog reads it when the user confirms, and with
    // null no request is sent.
    val selectedMembershipId = remember { mutableStateOf<Long?>(null) }
    // rememberSaveable keeps the flag across recreation, so a resume after recreation reloads the
    // list instead of arming the flag again.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }

    // Keyed on the permission, so it runs on first composition and again if the permission
    // changes: it loads the list when allowed and otherwise leaves through the business navigation
    // stack.
    LaunchedEffect(canManageUsers) {
        if (canManageUsers) {
            viewModel.loadMemberships()
        } else {
            businessNavController.navigateUp()
        }
    }

    // Inside this block "this" is the current list state, so done refers to that state object's
    // own flag.
    with(membershipListState) {
        val screenHelper: ScreenHelper = koinInject()
        val rootNavController = LocalRootNavController.current
        val mySnackBar = LocalSnackBarHostState.current

        // A safe cast yields null for every state other than State.Error, so errorResponse and the
        // message stay null or empty when nothing failed.
        val error = (this as? State.Error)
        // An error that is not an ErrorThrowable still gets a response, with
        // StatusResponse.UnKnown, so the handler always receives one.
        val errorResponse = (error?.error as? ErrorThrowable)?.errorResponse
            ?: (if (error != null) ErrorResponse(StatusResponse.UnKnown) else null)
        val errorMessageText = errorResponse?.let { it.errorMessage() }.orEmpty()

        // Keyed on the state object and its message, so the body runs once per new state;
        // onDispose has nothing to undo because the effect only reacts to results.
        DisposableEffect(this, errorMessageText) {
            when (this@with) {
                is State.Empty -> Unit
                is State.Loading -> Unit
                is State.Success -> if (!done) {
                    done = true
                }

                is State.Error -> if (!done) {
                    // Hands the failure, with the screen helper, root navigation and snackbar
                    // host, to the shared error handler; done is set afterwards so a later run on
                    // the same state object does not report it twice.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        rootNavController,
                        mySnackBar,
                        errorMessageText
                    )
                    done = true
                }
            }
            onDispose { }
        }
    }

    // Shared reload used by pull-to-refresh, the delete dialog's onDone and OnResume; it does
    // nothing without the management permission.
    val refreshUsers = {
        if (canManageUsers) {
            viewModel.loadMemberships()
        }
    }

    // Each filter key is cast to Filter and copied into a new mutable map on every recomposition,
    // before being passed down.
    MembershipContent(users,
        canManageUsers,
        canManagePrivilegedUsers,
        currentMembershipId,
        filters.mapKeys { it.key as Filter }.toMutableMap(),
        orderColumn,
        membershipListState,
        onBackClick = { businessNavController.navigateUp() },
        onRefresh = refreshUsers,
        onFilterDone = viewModel::updateFilters,
        onSortClick = {
            viewModel.updateOrderColumn(it)
        },
        onAddClick = {
            mainNavController.navigate(
                Routes.OperationMembership()
            )
        },
        onEditClick = { membership ->
            if (!membership.canBeManagedBy(canManagePrivilegedUsers, currentMembershipId)) return@MembershipContent
            mainNavController.navigate(Routes.OperationMembership(membership.id))
        },
        onDeleteClick = { membership ->
            if (!membership.canBeManagedBy(canManagePrivilegedUsers, currentMembershipId)) return@MembershipContent
            selectedMembershipId.value = membership.id
            showDeleteDialog.value = true
        }
    )
    // Always composed; ConfirmDialog shows itself only while showDeleteDialog is true, and a
    // successful delete reloads the list through refreshUsers.
    membershipDeleteDialogContent(showDeleteDialog, selectedMembershipId, onDone = { refreshUsers() })

    // The first resume only arms the flag; later resumes reload the list.
    OnResume {
        // This avoids repeating the load that the LaunchedEffect starts on entry, while a return
        // from another screen, such as the add or edit route, reloads the list.
        if (shouldRefreshOnNextResume.value) {
            refreshUsers()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }
}

/**
 * Stateless layout for the list. It holds only UI state (scroll position, filter sheet, sort
 * popup, pull-refresh spinner) and reports user actions through callbacks, so every data change
 * comes from the caller.
 */
@Composable
fun MembershipContent(
    users: List<MembershipItemResponse>,
    canManageUsers: Boolean = true,
    canManagePrivilegedUsers: Boolean = true,
    currentMembershipId: Long = 0L,
    filters: Map<Filter, FilterMutableItem>,
    orderColumn: MembershipOrderColumn,
    listLoadState: State<MembershipDataResponse>,
    onBackClick: () -> Unit = {},
    onRefresh: () -> Unit = {},
    onFilterDone: (Map<Filter, FilterMutableItem>) -> Unit = { _ -> },
    onSortClick: (MembershipOrderColumn) -> Unit = { _ -> },
    onAddClick: () -> Unit = {},
    onEditClick: (MembershipItemResponse) -> Unit = { _ -> },
    onDeleteClick: (MembershipItemResponse) -> Unit = { _ -> },
    bottomBar: @Composable () -> Unit = {}
) {
    // One scroll state shared by the list, the scrollbar and the add button, which uses it to know
    // whether the user is scrolling up.
    val listState = rememberLazyListState()
    val showFilterBottomSheet = remember {
        mutableStateOf(false)
    }
    val popupSortShow = remember {
        mutableStateOf(false)
    }
    // Set to true by the pull gesture in MembershipBodyContent and cleared by the LaunchedEffect
    // below once loading ends; while it is true the full-screen loading view is suppressed.
    val isPullRefreshing = remember {
        mutableStateOf(false)
    }
    // Derived on each composition from the load state passed in, and used both as an effect key
    // and in MembershipContentBody's view choice.
    val isLoading = listLoadState is State.Loading
    // Without privileged access, the current member, owners and managers are hidden
    val visibleUsers = remember(users, canManagePrivilegedUsers, currentMembershipId) {
        if (canManagePrivilegedUsers) {
            users
        } else {
            // Example: current id 7 with users {7, 8 OWNER, 9 MANAGER, 10 of another type} leaves
            // only member 10.
            users.filter {
                it.id != currentMembershipId &&
                    it.type != BusinessMembershipType.OWNER &&
                    it.type != BusinessMembershipType.MANAGER
            }
        }
    }

    // Keyed on isLoading, so it reruns on each change; when loading ends, the pull-refresh
    // indicator is turned off.
    LaunchedEffect(isLoading) {
        if (!isLoading) {
            isPullRefreshing.value = false
        }
    }

    // The sheet opens when showFilterBottomSheet is true, offers every MembershipFilter entry with
    // the current values, and passes the chosen map to onFilterDone.
    FilterBottomSheet(
        showFilterBottomSheet,
        MembershipFilter.entries.toMutableList(),
        filters,
        onFilterDone
    )

    // A full-size surface column that centres the Scaffold horizontally, once
    // screenContentMaxWidth has limited the Scaffold's width.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .screenContentMaxWidth(),
            topBar = { membershipAppBar(onBackClick = onBackClick) },
            bottomBar = bottomBar,
            floatingActionButton = {
                membershipAddButton(
                    onAddClick = onAddClick,
                    canManageUsers = canManageUsers,
                    users = visibleUsers,
                    listState = listState
                )
            },
            containerColor = MaterialTheme.colorScheme.surface
        ) { innerPadding ->
            MembershipBodyContent(
                isPullRefreshing = isPullRefreshing,
                onRefresh = onRefresh,
                showFilterBottomSheet = showFilterBottomSheet,
                orderColumn = orderColumn,
                onSortClick = onSortClick,
                listLoadState = listLoadState,
                users = users,
                visibleUsers = visibleUsers,
                isLoading = isLoading,
                listState = listState,
                onEditClick = onEditClick,
                onDeleteClick = onDeleteClick,
                canManageUsers = canManageUsers,
                canManagePrivilegedUsers = canManagePrivilegedUsers,
                currentMembershipId = currentMembershipId,
                popupSortShow = popupSortShow,
                innerPadding = innerPadding
            )
        }
    }
}

// Body of the membership list: the action buttons above the refreshable list of members.
@Composable
private fun MembershipBodyContent(
    isPullRefreshing: MutableState<Boolean>,
    onRefresh: () -> Unit,
    showFilterBottomSheet: MutableState<Boolean>,
    orderColumn: MembershipOrderColumn,
    onSortClick: (MembershipOrderColumn) -> Unit,
    listLoadState: State<MembershipDataResponse>,
    users: List<MembershipItemResponse>,
    visibleUsers: List<MembershipItemResponse>,
    isLoading: Boolean,
    listState: LazyListState,
    onEditClick: (MembershipItemResponse) -> Unit,
    onDeleteClick: (MembershipItemResponse) -> Unit,
    canManageUsers: Boolean,
    canManagePrivilegedUsers: Boolean,
    currentMembershipId: Long,
    popupSortShow: MutableState<Boolean>,
    innerPadding: PaddingValues,
) {
    // innerPadding from the Scaffold keeps the buttons and list clear of the app bar and any
    // bottom bar.
    Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
        Box(modifier = Modifier.padding(horizontal = 15.dp, vertical = 10.dp)) {
            MembershipActionButtons(showFilterBottomSheet, popupSortShow, orderColumn, onSortClick)
        }
        // The pull gesture raises its own flag before calling onRefresh, so the indicator appears
        // at once and MembershipContent lowers it when loading finishes.
        PlatformPullToRefreshBox(
            modifier = Modifier.fillMaxSize(),
            isRefreshing = isPullRefreshing.value,
            onRefresh = {
                isPullRefreshing.value = true
                onRefresh()
            },
        ) {
            MembershipContentBody(
                listLoadState = listLoadState,
                users = users,
                isLoading = isLoading,
                isPullRefreshing = isPullRefreshing,
                visibleUsers = visibleUsers,
                listState = listState,
                canManageUsers = canManageUsers,
                canManagePrivilegedUsers = canManagePrivilegedUsers,
                currentMembershipId = currentMembershipId,
                onRefresh = onRefresh,
                onEditClick = onEditClick,
                onDeleteClick = onDeleteClick,
            )
        }
    }
}

// Action buttons row: the filter button, the sort button and the sort drop-down.
@Composable
private fun MembershipActionButtons(
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: MembershipOrderColumn,
    onSortClick: (MembershipOrderColumn) -> Unit,
) {
    // Filter and sort triggers sit side by side; the sort drop-down shares a Box with its button,
    // so the popup is anchored at the button's top-start corner.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Remembered on the state holder, so the click lambda stays the same across
        // recompositions.
        FilterButton(onClick = remember(showFilterBottomSheet) {
            { showFilterBottomSheet.value = true }
        })
        Spacer(Modifier.width(8.dp))
        Box(contentAlignment = Alignment.TopStart) {
            ShowButton(onClick = remember(popupSortShow) { { popupSortShow.value = true } })
            // The shared drop-down works with the generic OrderColumn type, so the callback casts
            // the choice back to MembershipOrderColumn; only the LIST view is offered, and view
            // changes are ignored.
            SortDropDown(
                popupShow = popupSortShow,
                sortList = MembershipSort.entries.toMutableList(),
                listViewTypeList = mutableListOf(ListViewType.LIST),
                currentSort = orderColumn,
                currentView = ListViewType.LIST,
                onSortClick = remember(onSortClick) {
                    { selectedOrder: OrderColumn -> onSortClick(selectedOrder as MembershipOrderColumn) }
                },
                onViewChangeClick = remember { { _: ListViewType -> } }
            )
        }
    }
}

/**
 * Decides whether the current user may edit or delete this member. The checks run in order: owners
 * never; privileged users every other member; otherwise never oneself and never a manager.
 * Example: a non-privileged user with id 5 may manage member 6 of a plain type, but not member 5
 * or a MANAGER.
 */
fun MembershipItemResponse.canBeManagedBy(
    canManagePrivilegedUsers: Boolean,
    currentMembershipId: Long,
): Boolean {
    if (type == BusinessMembershipType.OWNER) return false
    if (canManagePrivilegedUsers) return true
    if (id == currentMembershipId) return false
    return type != BusinessMembershipType.MANAGER
}

/**
 * One card in the list; canManage decides whether the row menu is shown at all, and the edit and
 * delete actions pass the item back to the caller.
 */
@Composable
fun MembershipListItem(
    item: MembershipItemResponse,
    canManage: Boolean = true,
    onEditClick: (MembershipItemResponse) -> Unit = {},
    onDeleteClick: (MembershipItemResponse) -> Unit = {},
) {
    // Each row owns its own menu state; items are keyed by id, so this state stays with its member
    // when the list changes.
    val showMenu = remember { mutableStateOf(false) }
    val canEdit = canManage
    // Owners show no active or invitation status segments.
    val showStatusSegments = item.type != BusinessMembershipType.OWNER
    val displayPhone = item.displayPhone()
    MyBox(
        modifier = Modifier.fillMaxWidth(),
    ) {
        membershipListItemBox(
            canEdit = canEdit,
            item = item,
            displayPhone = displayPhone,
            showStatusSegments = showStatusSegments,
            onEditClick = onEditClick,
            onDeleteClick = onDeleteClick,
            showMenu = showMenu,
        )
    }
}

/**
 * Builds the phone label from countryCode and phone: both are trimmed, a leading "+" is stripped,
 * and a phone that starts with the country code loses that prefix. Example: countryCode "+1" and
 * phone "15550100" give "+1 5550100", wrapped in isolate marks. A phone without that prefix is
 * kept whole.
 */
private fun MembershipItemResponse.displayPhone(): String {
    val normalizedCountryCode = countryCode.trim().removePrefix("+")
    val normalizedPhone = phone.trim().removePrefix("+")
    // A blank phone gives an empty label, so the item title and phone segment fall back to other
    // text.
    if (normalizedPhone.isBlank()) return ""
    // With no country code the number is shown as given, with no "+".
    val phoneText = if (normalizedCountryCode.isBlank()) {
        normalizedPhone
    } else {
        val nationalPhone = normalizedPhone.removePrefix(normalizedCountryCode)
        "+$normalizedCountryCode $nationalPhone"
    }

    // Left-to-right isolate marks keep the number readable inside right-to-left text
    return "\u2066$phoneText\u2069"
}

/**
 * Maps each of the three invitation states to its localized label; the when is exhaustive, so a
 * new state would need its own branch.
 */
@Composable
private fun businessInviteName(invite: BusinessInvite): String = when (invite) {
    BusinessInvite.INVITED -> stringResource(TextKey.pending_invitation)
    BusinessInvite.ACCEPTED -> stringResource(TextKey.accepted)
    BusinessInvite.REJECTED -> stringResource(TextKey.rejected)
}

/**
 * Active members get an olive-green segment and inactive ones a rosewood segment, both from the
 * app's LocalColorScheme.
 */
@Composable
private fun enabledStatusSegment(isEnabled: Boolean): ListItemInfoSegment {
    val colors = LocalColorScheme.current
    return if (isEnabled) {
        ListItemInfoSegment(
            text = stringResource(TextKey.active),
            color = colors.onOliveGreenContainer,
            containerColor = colors.oliveGreenContainer,
        )
    } else {
        ListItemInfoSegment(
            text = stringResource(TextKey.inactive),
            color = colors.onRosewoodContainer,
            containerColor = colors.rosewoodContainer,
        )
    }
}

/**
 * Colour coding follows the invitation state: navy blue while pending, olive green once accepted,
 * rosewood when rejected, each with the label from businessInviteName.
 */
@Composable
private fun invitationStatusSegment(invite: BusinessInvite): ListItemInfoSegment {
    val colors = LocalColorScheme.current
    return when (invite) {
        BusinessInvite.INVITED -> ListItemInfoSegment(
            text = businessInviteName(invite),
            color = colors.onNavyBlueContainer,
            containerColor = colors.navyBlueContainer,
        )
        BusinessInvite.ACCEPTED -> ListItemInfoSegment(
            text = businessInviteName(invite),
            color = colors.onOliveGreenContainer,
            containerColor = colors.oliveGreenContainer,
        )
        BusinessInvite.REJECTED -> ListItemInfoSegment(
            text = businessInviteName(invite),
            color = colors.onRosewoodContainer,
            containerColor = colors.rosewoodContainer,
        )
    }
}

// Delete confirmation dialog: watches the delete request state, shows progress, reports errors
// and success, and sends the delete request when the user confirms.
@Composable
private fun DeleteMembershipDialog(
    showDialog: MutableState<Boolean>,
    membershipId: Long?,
    viewModel: MembershipViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    // Drives the confirm button's spinner; it is set on Loading and cleared on both success and
    // error.
    val isLoading: MutableState<Boolean> = remember { mutableStateOf(false) }
    val deleteState by viewModel.deleteMembershipData
    // Messages are resolved here during composition, so the effect body, which is not composable,
    // can still use them.
    val userLabel = stringResource(TextKey.user)
    val deletedMessage = stringResource(TextKey.value_deleted, userLabel)

    // Snapshot of the state handled in this composition
    val deleteData = deleteState

    val screenHelper = koinInject<ScreenHelper>()
    val navController = LocalRootNavController.current
    val currentMySnackBar = LocalSnackBarHostState.current

    // The same fallback as the list screen: an error that is not an ErrorThrowable becomes an
    // UnKnown-status response, and any other state gives null.
    val errorResponse = if (deleteData is State.Error) {
        (deleteData.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val errorMessage = errorResponse?.let { it.errorMessage() } ?: ""
    // Runs after each composition that brings a new delete state or message; onDispose is empty
    // because nothing is registered.
    DisposableEffect(deleteData, errorMessage) {
        // Loading only shows the spinner. Success hides the dialog, calls clearOperations, runs
        // onDone to reload the list and shows the deleted message. Error hides the dialog and
        // calls clearOperations without its own snackbar, because the handler below reports it.
        val consumeState: (State<String>) -> Unit = { state ->
            when (state) {
                is State.Empty -> Unit
                is State.Loading -> {
                    isLoading.value = true
                }
                is State.Success -> {
                    isLoading.value = false
                    showDialog.value = false
                    viewModel.clearOperations()
                    onDone()
                    mySnackBar.showSuccessSnackbar(deletedMessage, duration = StackedSnackbarDuration.Short)
                }
                is State.Error -> {
                    isLoading.value = false
                    showDialog.value = false
                    viewModel.clearOperations()
                }
            }
        }
        // Success and error states are handled only once
        when (deleteData) {
            is State.Empty -> consumeState(deleteData)
            is State.Loading -> consumeState(deleteData)
            is State.Success -> {
                // consumeState runs before done is set; the flag then stops a rerun on the same
                // state object from reloading and showing the snackbar again.
                if (!deleteData.done) {
                    consumeState(deleteData)
                    deleteData.done = true
                }
            }
            is State.Error -> {
                if (!deleteData.done) {
                    // The error is handed to the shared handler first, and only then is the dialog
                    // closed and the state cleared.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        navController,
                        currentMySnackBar,
                        errorMessage
                    )
                    consumeState(deleteData)
                    deleteData.done = true
                }
            }
        }
        onDispose { }
    }

    // Red confirmation dialog whose title joins the localized delete and user words, for example
    // "Delete User" in English.
    ConfirmDialog(
        visible = showDialog,
        title = "${stringResource(TextKey.delete)} ${stringResource(TextKey.user)}",
        description = stringResource(TextKey.confirm_delete_item, stringResource(TextKey.user)),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isLoading.value,
        onConfirm = remember(membershipId, viewModel) {
            {
                // The request carries only the selected id; with no selection, confirming does
                // nothing.
                membershipId?.let {
                    viewModel.deleteMembership(DeleteMembershipRequest(it))
                }
            }
        },
        onDismiss = remember(showDialog) {
            {
                showDialog.value = false
            }
        }
    )
}

/**
 * Reads the current value of the list-state holder.
 */
private fun membershipListOf(
    membershipListState: MutableState<State<MembershipDataResponse>>
): State<MembershipDataResponse> = membershipListState.value

/**
 * Reads the current member list from its holder.
 */
private fun usersOf(
    users: MutableState<List<MembershipItemResponse>>
): List<MembershipItemResponse> = users.value

/**
 * Reads the current delete-request state from its holder.
 */
private fun deleteStateOf(
    deleteState: MutableState<State<String>>
): State<String> = deleteState.value

/**
 * Opens the operation route for the item's id, the same destination MembershipScreen uses for
 * editing.
 */
private fun navigateToOperation(
    mainNavController: NavHostController,
    item: MembershipItemResponse
) {
    mainNavController.navigate(
        Routes.OperationMembership(item.id)
    )
}

/**
 * Makes the same two state writes as MembershipScreen's delete handler: it stores the id and
 * raises the dialog flag.
 */
private fun selectForDelete(
    showDeleteDialog: MutableState<Boolean>,
    selectedMembershipId: MutableState<Long?>,
    item: MembershipItemResponse
) {
    selectedMembershipId.value = item.id
    showDeleteDialog.value = true
}

// Re-runs the screen with the same arguments when it is recomposed.
@Composable
private fun membershipScreenBlock(
    viewModel: MembershipViewModel,
    businessNavController: NavHostController,
    mainNavController: NavHostController,
    businessValue: BusinessValue,
) {
    MembershipScreen(
        viewModel = viewModel,
        businessNavController = businessNavController,
        mainNavController = mainNavController,
        businessValue = businessValue
    )
}

private fun onFiltersChanged(
    it: Map<*, *>
) { }

private fun onOrderColumnSelected(
    it: MembershipOrderColumn
) { }

private fun onEditItemClick(
    it: MembershipItemResponse
) { }

private fun onDeleteItemClick(
    it: MembershipItemResponse
) { }

/**
 * Top bar titled with the user-management text; its back action is whatever the caller passes.
 */
@Composable
private fun membershipAppBar(
    onBackClick: () -> Unit,
) {
    AppBar(
        title = stringResource(TextKey.user_management),
        onBackClick = onBackClick
    )
}

/**
 * Shown only with the management permission; listState lets the button react to scroll direction,
 * and the list tells it whether there is anything to show.
 */
@Composable
private fun membershipAddButton(
    canManageUsers: Boolean,
    listState: LazyListState,
    users: List<MembershipItemResponse>,
    onAddClick: () -> Unit,
) {
    if (canManageUsers) {
        AddFloatingButton(
            text = stringResource(TextKey.add_user),
            isScrollingUp = listState.isScrollingUp(),
            isEmpty = users.isEmpty(),
            onClick = remember(onAddClick) { { onAddClick() } },
        )
    }
}

/**
 * Adds one lazy item per member. Items are keyed by membership id, so two members with the same id
 * would make LazyColumn fail, and row state such as the open menu follows its member. A row's menu
 * needs both the screen permission and canBeManagedBy.
 */
private fun membershipUserItems(
    users: List<MembershipItemResponse>,
    currentMembershipId: Long,
    canManageUsers: Boolean,
    canManagePrivilegedUsers: Boolean,
    lazyListScope: LazyListScope,
    onEditClick: (MembershipItemResponse) -> Unit,
    onDeleteClick: (MembershipItemResponse) -> Unit,
) {
    lazyListScope.items(
        users,
        key = { it.id }
    ) {
        MembershipListItem(
            item = it,
            canManage = canManageUsers && it.canBeManagedBy(canManagePrivilegedUsers, currentMembershipId),
            onEditClick = onEditClick,
            onDeleteClick = onDeleteClick,
        )
    }
}

/**
 * Reads selectedMembershipId during composition, so the dialog recomposes with the newly chosen id
 * before the user can confirm.
 */
@Composable
private fun membershipDeleteDialogContent(
    showDeleteDialog: MutableState<Boolean>,
    selectedMembershipId: MutableState<Long?>,
    onDone: () -> Unit
) {
    DeleteMembershipDialog(
        showDialog = showDeleteDialog,
        membershipId = selectedMembershipId.value,
        onDone = onDone
    )
}


// Content of a membership list item: title, info segments, last activity and the edit/delete menu.
@Composable
private fun BoxScope.membershipListItemBox(
    canEdit: Boolean,
    item: MembershipItemResponse,
    displayPhone: String,
    showStatusSegments: Boolean,
    onEditClick: (MembershipItemResponse) -> Unit,
    onDeleteClick: (MembershipItemResponse) -> Unit,
    showMenu: MutableState<Boolean>
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Title fallback order: name, formatted phone, raw phone, then "-". A phone of just
            // "+" normalizes to blank, so the raw "+" is shown.
            Text(
                text = when {
                    item.name.isNotBlank() -> item.name
                    displayPhone.isNotBlank() -> displayPhone
                    item.phone.isNotBlank() -> item.phone
                    else -> "-"
                },
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                style = MaterialTheme.typography.titleMedium
            )

            // The type and phone segments always appear; active and invitation segments are added
            // only when showStatusSegments is true, which excludes owners.
            val segments = buildList {
                add(
                    ListItemInfoSegment(
                        text = businessMembershipTypeName(item.type),
                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                        containerColor = MaterialTheme.colorScheme.secondaryContainer,
                    ),
                )
                // Falls back to the raw phone, then to "-", so the segment always has text.
                add(
                    ListItemInfoSegment(
                        text = displayPhone.ifBlank { item.phone.ifBlank { "-" } },
                        icon = PhosphorIcons.Regular.Phone,
                    ),
                )
                if (showStatusSegments) {
                    add(enabledStatusSegment(item.isEnabled))
                    add(invitationStatusSegment(item.accept))
                }
            }
            ListItemInfoFlowRow(segments = segments)

            // The last-activity date uses the DN_DD_MN_YYYY_HH_MM format; a blank result is shown
            // as "-".
            Text(
                text = "${stringResource(TextKey.last_activity)}: ${
                    item.lastActiveDate.getDateFormatCompose(DateTimeFormat.DN_DD_MN_YYYY_HH_MM).ifBlank { "-" }
                }",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The menu trigger and popup are composed only for manageable rows, at the card's
        // bottom-end corner.
        if (canEdit) {
            Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                // Tapping the three-dots button opens the popup by setting showMenu.
                SquareIconButton(
                    modifier = Modifier.offset(x = (-4).dp),
                    icon = PhosphorIcons.Regular.DotsThreeOutline,
                    size = 40.dp,
                    iconSize = 22.dp,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    onClick = { showMenu.value = true }
                )
                // Each action closes the menu before calling its callback, so the popup is gone
                // when navigation or the delete dialog follows.
                MyPopupMenu(
                    menuItems = listOf(
                        PopUpMenuItem(
                            order = 1,
                            id = PopUpItem.EDIT,
                            label = stringResource(TextKey.edit),
                            icon = PhosphorIcons.Regular.PencilSimple,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            color = MaterialTheme.colorScheme.onSurface,
                            action = {
                                showMenu.value = false
                                onEditClick(item)
                            },
                        ),
                        PopUpMenuItem(
                            order = 2,
                            id = PopUpItem.DELETE,
                            label = stringResource(TextKey.delete),
                            icon = PhosphorIcons.Regular.Trash,
                            iconColor = MaterialTheme.colorScheme.error,
                            color = MaterialTheme.colorScheme.error,
                            action = {
                                showMenu.value = false
                                onDeleteClick(item)
                            },
                        ),
                    ),
                    expanded = showMenu.value,
                    onDismiss = { showMenu.value = false }
                )
            }
        }
    }
}

// Membership content body: picks between loading, error, empty and user-list views.
@Composable
private fun BoxScope.MembershipContentBody(
    listLoadState: State<MembershipDataResponse>,
    users: List<MembershipItemResponse>,
    isLoading: Boolean,
    isPullRefreshing: MutableState<Boolean>,
    visibleUsers: List<MembershipItemResponse>,
    listState: LazyListState,
    canManageUsers: Boolean,
    canManagePrivilegedUsers: Boolean,
    currentMembershipId: Long,
    onRefresh: () -> Unit,
    onEditClick: (MembershipItemResponse) -> Unit,
    onDeleteClick: (MembershipItemResponse) -> Unit,
) {
    // Branch order matters. The loading view needs no loaded users and no pull refresh in
    // progress, because pull refresh has its own indicator. An error replaces the screen only when
    // nothing has loaded, so a failed reload keeps the old list. A non-privileged user whose list
    // holds only themselves and an owner gets the empty view.
    when {
        (listLoadState is State.Empty || isLoading) &&
            users.isEmpty() &&
            !isPullRefreshing.value -> {
            LoadingView()
        }

        listLoadState is State.Error &&
            users.isEmpty() -> {
            // Uses the error's status, or unknownError's status when the error has no response;
            // the retry action reloads through onRefresh.
            ErrorConnectionView(
                ((listLoadState.error as? ErrorThrowable)?.errorResponse ?: unknownError).status,
                onRefresh,
            )
        }

        visibleUsers.isEmpty() -> {
            EmptyView(stringResource(TextKey.no_user_found))
        }

        else -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The 90 dp bottom padding leaves room below the last row for the floating add
                // button.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = 15.dp,
                        end = 15.dp,
                        bottom = 90.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    content = remember(
                        visibleUsers,
                        canManageUsers,
                        canManagePrivilegedUsers,
                        currentMembershipId,
                        onEditClick,
                        onDeleteClick,
                    ) {
                        {
                            membershipUserItems(
                                users = visibleUsers,
                                canManageUsers = canManageUsers,
                                canManagePrivilegedUsers = canManagePrivilegedUsers,
                                currentMembershipId = currentMembershipId,
                                onEditClick = onEditClick,
                                onDeleteClick = onDeleteClick,
                                lazyListScope = this,
                            )
                        }
                    },
                )
                // The scrollbar shares listState with the list, so it tracks the same scroll
                // position.
                MyLazyColumnScrollbar(listState)
            }
        }
    }
}
