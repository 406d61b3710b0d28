package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.MembershipDataResponse
import com.garvatia.aino.data.model.MembershipItemResponse
import com.garvatia.aino.data.model.MembershipOrderColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.MembershipFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth

/**
 * Holds only UI state (sheet and sort popup visibility, refresh flag, scroll position); the data
 * and every action come from the caller.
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
    // One scroll state is shared by the add button and the list body, so both read the same
    // position.
    val listState = rememberLazyListState()
    val showFilterBottomSheet = remember {
        mutableStateOf(false)
    }
    val popupSortShow = remember {
        mutableStateOf(false)
    }
    val isPullRefreshing = remember {
        mutableStateOf(false)
    }
    // Only State.Loading counts as loading; every other state ends the refresh indicator.
    val isLoading = listLoadState is State.Loading
    // Without privileged access, the current member, owners and managers are hidden
    val visibleUsers = remember(users, canManagePrivilegedUsers, currentMembershipId) {
        if (canManagePrivilegedUsers) {
            users
        } else {
            // The filter keeps the original order of the remaining members.
            users.filter {
                it.id != currentMembershipId &&
                    it.type != BusinessMembershipType.OWNER &&
                    it.type != BusinessMembershipType.MANAGER
            }
        }
    }

    // Keyed on isLoading, so this reruns on each change. Once a load leaves Loading, whether it
    // succeeds or fails, the pull-to-refresh indicator is cleared so it never stays spinning.
    LaunchedEffect(isLoading) {
        if (!isLoading) {
            isPullRefreshing.value = false
        }
    }

    // Composed outside the column and shown only while showFilterBottomSheet is true. It offers
    // every MembershipFilter entry and returns the chosen filters through onFilterDone.
    FilterBottomSheet(
        showFilterBottomSheet,
        MembershipFilter.entries.toMutableList(),
        filters,
        onFilterDone
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The background column fills the screen and centers this Scaffold, whose width is capped
        // by screenContentMaxWidth. On wide screens the content stays centered while the surface
        // color fills the edges.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .screenContentMaxWidth(),
            topBar = { MembershipTopBar(onBackClick = onBackClick) },
            bottomBar = bottomBar,
            floatingActionButton = {
                MembershipAddButton(
                    onAddClick = onAddClick,
                    canManageUsers = canManageUsers,
                    visibleUsers = visibleUsers,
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
