package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.ErrorConnectionView
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.MyLazyColumnScrollbar

// Membership content body: picks between loading, error, empty and user-list views.
@Composable
private fun BoxScope.MembershipContentBody(
    listLoadState: State,
    users: List<ViewMembershipItems>,
    isLoading: Boolean,
    isPullRefreshing: MutableState<Boolean>,
    visibleUsers: List<ViewMembershipItems>,
    listState: LazyListState,
    canManageUsers: Boolean,
    canManagePrivilegedUsers: Boolean,
    currentMembershipId: Long,
    onRefresh: () -> Unit,
    onEditClick: (ViewMembershipItems) -> Unit,
    onDeleteClick: (ViewMembershipItems) -> Unit,
) {
    // Branch order matters. The loader replaces content only when no users are loaded and no pull
    // refresh is running, so a refresh keeps the current list or empty view on screen.
    when {
        (listLoadState is State.Empty || isLoading) &&
            users.isEmpty() &&
            !isPullRefreshing.value -> {
            LoadingView()
        }

        // An error hides the list only when nothing is loaded. With users already present, the
        // error falls through and the old list stays. Errors that are not ErrorThrowable show the
        // status of unknownError.
        listLoadState is State.Error &&
            users.isEmpty() -> {
            ErrorConnectionView(
                ((listLoadState.error as? ErrorThrowable)?.errorResponse ?: unknownError).status,
                onRefresh,
            )
        }

        // Also reached when users exist but none are in visibleUsers.
        visibleUsers.isEmpty() -> {
            EmptyView(stringResource(TextKey.no_user_found))
        }

        else -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The item lambda is remembered on every value it reads. A value missing from the
                // keys would leave stale rows.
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
                            MembershipUserItems(
                                visibleUsers = visibleUsers,
                                canManageUsers = canManageUsers,
                                canManagePrivilegedUsers = canManagePrivilegedUsers,
                                currentMembershipId = currentMembershipId,
                                onEditClick = onEditClick,
                                onDeleteClick = onDeleteClick,
                                scope = this,
                            )
                        }
                    },
                )
                // Drawn after the list inside the Box, so it overlays the list and follows the
                // same listState.
                MyLazyColumnScrollbar(listState)
            }
        }
    }
}
